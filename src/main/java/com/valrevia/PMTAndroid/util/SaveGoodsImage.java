/*
 * Saves and reloads goods pictures under <external storage>/pmt/<gt_id>/<g_name>. saveimage parses
 * a JSON array of goods and, for each picture, starts a background thread that fetches it through
 * HttpUtil.getImg and writes it as JPEG into the cover_path, pic_path or detail_path subfolder.
 * The static counter counts finished cover threads, so MyshopActivity's handler receives SHOP once
 * per batch. getImage decodes one saved cover and getImageGroup decodes every file in one
 * subfolder; each method first checks its target with isInsideBase.
 */
package com.valrevia.PMTAndroid.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Message;
import android.util.Log;

import com.valrevia.PMTAndroid.activity.MyshopActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveGoodsImage {
    //存储图片
    static AtomicInteger count = new AtomicInteger();//用来计数已保存的封面图片
    //保存的使path中的/pmt/gt_id/g_name/cover_path下
    public static void saveimage(final String jsonarray){
        Log.d("info", "商品：" + jsonarray);

        // An empty string does nothing, so no SHOP message is sent.
        if (jsonarray.length() != 0){
            try {
                final JSONArray goodsArray = new JSONArray(jsonarray);
                // Threads start while the loop runs, so downloads overlap and saveimage returns
                // before any file is written.
                for (int i = 0; i < goodsArray.length(); i++){
                    final JSONObject jsonObject = goodsArray.getJSONObject(i);
                    String gt_id = jsonObject.getString("gt_id");
                    String g_name = jsonObject.getString("g_name");
                    final String cover_path = jsonObject.getString("cover_path");
                    // g_name becomes a folder name as it stands: gt_id 3 and g_name tea give
                    // <storage>/pmt/3/tea.
                    String path = Environment.getExternalStorageDirectory() + "/pmt/" + gt_id + "/" + g_name;
                    // A goods entry whose folder resolves outside pmt is skipped with no folders
                    // or threads; g_name "../../x" resolves to <storage>/x.
                    if (!isInsideBase(new File(path))) {
                        continue;
                    }
                    File appDir = new File(path + "/cover_path");
                    if (!appDir.exists()){
                        appDir.mkdirs();
                    }
                    // The file name is the text after the last '/', or the whole string when there
                    // is none: a/b/c.png gives c.png.
                    String fileName = cover_path.substring(cover_path.lastIndexOf("/") + 1);
                    final File file        = new File(appDir,fileName);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The file is opened before the download, so a null bitmap still
                                // leaves an empty file behind.
                                FileOutputStream fos = new FileOutputStream(file);
                                Bitmap bitmap = HttpUtil.getImg(cover_path);
                                if(null != bitmap){
                                    // Quality 100 is the top JPEG setting; the bytes are JPEG
                                    // whatever extension the name carries.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                }
                                fos.flush();
                                fos.close();
                            } catch (IOException e) {

                            }
                            // The shared counter reaches the number of goods only when every
                            // cover thread gets here, saved or not. Then SHOP goes to
                            // MyshopActivity and the counter resets for the next call.
                            if (count.incrementAndGet() == goodsArray.length()){
                                Message message = Message.obtain();
                                message.what = MyshopActivity.SHOP;
                                // Sent through the static myshopActivity handler, so that activity
                                // must have been created before the last cover thread ends.
                                MyshopActivity.myshopActivity.handler.sendMessage(message);
                                count.set(0);
                            }
                        }
                    }).start();
                    // Gallery and detail pictures use untracked threads, so SHOP can arrive before
                    // they are written.
                    if (jsonObject.has("pic_pathlist")){
                        String pic_pathlist = jsonObject.getString("pic_pathlist");
                        JSONArray pictures = new JSONArray(pic_pathlist);
                        for (int j = 0; j < pictures.length(); j++){
                            JSONObject picture = pictures.getJSONObject(j);
                            if (picture.has("pic_path")){
                                final String pic_path = picture.getString("pic_path");
                                String picName = pic_path.substring(pic_path.lastIndexOf("/") + 1);
                                // The pic_path folder is created only once an entry with pic_path
                                // is found.
                                File picDir = new File(path + "/pic_path");
                                if (!picDir.exists()){
                                    picDir.mkdirs();
                                }
                                final File picFile        = new File(picDir,picName);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            FileOutputStream fos = new FileOutputStream(picFile);
                                            Bitmap bitmap = HttpUtil.getImg(pic_path);
                                            if(null != bitmap){
                                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                            }
                                            fos.flush();
                                            fos.close();
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();

                            }
                        }
                    }
                    // Read from key detial_piclist and written to detail_path, which is the name
                    // getImageGroup needs to read them back.
                    if (jsonObject.has("detial_piclist")){
                        String detial_piclist = jsonObject.getString("detial_piclist");
                        JSONArray pictures = new JSONArray(detial_piclist);
                        for (int j = 0; j < pictures.length(); j++){
                            JSONObject picture = pictures.getJSONObject(j);
                            if (picture.has("pic_path")){
                                final String pic_path = picture.getString("pic_path");
                                String picName = pic_path.substring(pic_path.lastIndexOf("/") + 1);
                                File picDir = new File(path + "/detail_path");
                                if (!picDir.exists()){
                                    picDir.mkdirs();
                                }
                                final File picFile        = new File(picDir,picName);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            FileOutputStream fos = new FileOutputStream(picFile);
                                            Bitmap bitmap = HttpUtil.getImg(pic_path);
                                            if(null != bitmap){
                                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                            }
                                            fos.flush();
                                            fos.close();
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the path exactly as saveimage writes it, so the same gt_id, g_name and cover_path
     * must be given; a missing key, a missing file or a folder outside the base all give null.
     */
    public static Bitmap getImage(JSONObject jsonObject){
        try {
            String gt_id = jsonObject.getString("gt_id");
            String g_name = jsonObject.getString("g_name");
            String cover_path = jsonObject.getString("cover_path");
            String fileName = cover_path.substring(cover_path.lastIndexOf("/") + 1);
            String img_path =Environment.getExternalStorageDirectory() + "/pmt/" + gt_id + "/" + g_name +"/cover_path/"+ fileName;
            File photo = new File(img_path);
            Log.d("text","img_path======"+photo.getPath());
            if (!isInsideBase(photo)) {
                return null;
            }
            if (photo.exists()){
                Log.d("text","图片文件存在");
                // decodeFile gives null for a file it cannot decode, such as an empty one left by
                // a failed download.
                Bitmap bitmap= BitmapFactory.decodeFile(img_path);
                Log.d("text","bitmap====="+bitmap);

                return bitmap;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * path names the subfolder, for example pic_path; the result is null for empty JSON, a parse
     * error, a folder outside the base or one that does not exist, and otherwise holds one entry
     * per file.
     */
    public static List<Bitmap> getImageGroup(String goodsJson,String path ){
       List<Bitmap>bitmapList = new ArrayList<>();
        if (goodsJson.length() != 0){
            try {
            JSONObject jsonObject = new JSONObject(goodsJson);
                String gt_id = jsonObject.getString("gt_id");
                String g_name = jsonObject.getString("g_name");
                String folderPath = Environment.getExternalStorageDirectory() + "/pmt/" + gt_id + "/" + g_name+"/"+path;
                File folder = new File(folderPath);
                if (!isInsideBase(folder)) {
                    return null;
                }
                // listFiles returns null when the folder is missing or is not a directory.
                if (folder.listFiles() != null){
                    File[] files = folder.listFiles();
                    for (int i = 0; i<files.length;i++){
                        // Entries keep listFiles order, which is unspecified, and may be null for
                        // files that do not decode.
                        Bitmap bitmap = BitmapFactory.decodeFile(files[i].getPath());
                        bitmapList.add(bitmap);
                    }
                    return bitmapList;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Adding the separator to both sides makes pmt itself count as inside and keeps a sibling such
     * as pmt2 from matching the prefix; an IOException counts as outside.
     */
    private static boolean isInsideBase(File target) {
        try {
            String base = new File(Environment.getExternalStorageDirectory(), "pmt").getCanonicalPath() + File.separator;
            return (target.getCanonicalPath() + File.separator).startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
