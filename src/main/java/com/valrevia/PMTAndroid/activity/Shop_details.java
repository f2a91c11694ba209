/*
 * Shows one product from the Goods object passed in the launching Intent. The top pictures run in
 * an auto-advancing ViewPager carousel with indicator dots, and detail pictures are downloaded on
 * worker threads and appended below. The spec list is fetched in the background into objectList,
 * and getResponse with code 26 can replace it. The bottom button opens a popup built from that
 * list to pick a spec and quantity. A valid choice is forwarded to Order_sure. One main-thread
 * handler both drives the carousel timer and receives the downloaded detail bitmaps.
 */
package com.valrevia.PMTAndroid.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.basic.CallDialog;
import com.valrevia.PMTAndroid.entity.Goods;
import com.valrevia.PMTAndroid.entity.GoodsSpecs;
import com.valrevia.PMTAndroid.util.AutoInto;
import com.valrevia.PMTAndroid.util.HttpUtil;
import com.valrevia.PMTAndroid.util.MyPagerAdapter;
import com.valrevia.PMTAndroid.utils.MenuStyle;
import com.valrevia.PMTAndroid.websocket.CallBackListener;
import com.valrevia.PMTAndroid.websocket.CallBackListenerMap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 商品详情页面Activity
 */
public class Shop_details extends AppCompatActivity implements View.OnClickListener, TextWatcher,CallBackListener,CallDialog {
   private ImageView img_back;
   //存放图片的控件、点的控件、ViewPager控件
   private ViewPager viewPager;
   /**
    * One ImageView per top picture URL, in the same order as urlList; the adapter pages through
    * these.
    */
   private List<ImageView> mList;
   private LinearLayout point_group;
   /**
    * Indicator dots, one per picture; the dot at index position % picture count is the highlighted
    * one.
    */
   private ImageView[] dots;
   /**
    * Holds the raw ViewPager position, not the wrapped picture index, so it can sit near
    * Integer.MAX_VALUE / 2.
    */
   private int mCount = 0;
    //sdialog是显示dialog    hdialog隐藏dialog
    private static final int sdialog=1;
    private static final int hdialog=2;

   private TextView topback_text;
   //更新时间
   public static final int UPDATE =-3;
   /**
    * The carousel codes are negative so they never clash with the positive what codes (1 to 4)
    * sent to the same handler.
    */
   public static final int START =-1;
   public static final int STOP =-2;
   //记住下标
   public static final int RECORD =-4;
   //viewPager适配器
   private MyPagerAdapter mAdapter;

   //图片路径url
   private List<String> urlList;
   //图片Bitmap集合
    private List<Bitmap> bitmapList=new ArrayList<>();
    private static final int LOAD_TOP_IMAGE=3;
    private static final int LOAD_DETAIL_IMAGE=4;

    private LinearLayout linear_imag;

    private Bitmap titleBitmap;
   //画面
   private Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
           switch (msg.what){
               case UPDATE:
                   // Moving the page fires onPageSelected, which sends RECORD, and then the settle
                   // to SCROLL_STATE_IDLE sends START again; that is how the 3 second cycle
                   // repeats without START rescheduling itself.
                   mCount++;
                   mViewPager.setCurrentItem(mCount);
                   break;
               case START:
                   //开始后每3秒切换一张图片
                   handler.sendEmptyMessageDelayed(UPDATE, 3000);
                   break;
               case STOP:
                   handler.removeMessages(UPDATE);
                   break;
               case RECORD:
                   mCount = msg.arg1;
                    break;
               case LOAD_DETAIL_IMAGE:
                  Bitmap bitmap=(Bitmap)msg.obj;
                   // A failed download arrives as null and is dropped. Pictures are appended in
                   // arrival order, which depends on download speed rather than list order.
                   if(bitmap!=null){
                       View view = View.inflate(Shop_details.this, R.layout.layout_image, null);
                       ImageView images = (ImageView) view.findViewById(R.id.images);
                       images.setImageBitmap(bitmap);
                       linear_imag.addView(view);
                   }
                   break;
           }
      }
   };

   private ViewPager mViewPager;
   private LinearLayout linear_choose;
   private TextView shop_Name;
   private TextView text_saleNum;
   private TextView baoyou;
   private TextView t02;
   private TextView t01;
   private TextView shop_money;
   /**
    * Order quantity, kept at 1 or more by the buttons and text watcher; it survives closing and
    * reopening the popup.
    */
   private  int amount=1;
    /**
     * Upper bound for the add button: 100 until a spec is picked, then that spec's stock.
     */
    private int goods_storage=100;
    private ImageView img_title;
    private TextView goods_name,goods_price,goods_num,goods_sale_num;
   private Button button_add;
   private Button button_subtract;
   private EditText edit_num;
   private LinearLayout linear_guige,linear_guige02;
   private Button button_submit;
    private TextView checked_name;
    private TextView text_total_num;
   //规格信息
    private int position=-1;
    private Button button_bottom;



   private PopupWindow popupWindow;

    private String response;
    private Goods goods;
   private GoodsSpecs goodsInfo;
    /**
     * Filled with GoodsSpecs either by the spec request thread or by getResponse; it stays empty
     * until one of them succeeds.
     */
    private List<Object> objectList=new ArrayList<>();


    @Override
   protected void onCreate(Bundle savedInstanceState) {
      getSupportActionBar().hide();
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_shop_details);
      // init must run first, because InitViewPager and parseJSON write into the text views it
      // looks up.
      init();
      InitViewPager();
      viewPager = (ViewPager) findViewById(R.id.viewPager);
      point_group = (LinearLayout) findViewById(R.id.point_group);
       //将回调地址加入集合
       CallBackListenerMap.putListener("shop_details",this);
   }


   public void init() {
      MenuStyle.setBar(this);
      img_back = (ImageView) findViewById(R.id.img_back);
       button_bottom = (Button) findViewById(R.id.button_bottom);
       button_bottom.setOnClickListener(this);
      shop_Name = (TextView) findViewById(R.id.shop_Name);
      baoyou = (TextView) findViewById(R.id.baoyou);
      text_total_num = (TextView) findViewById(R.id.text_total_num);
      text_saleNum = (TextView) findViewById(R.id.text_saleNum);

      t01 = (TextView) findViewById(R.id.t01);
      t02 = (TextView) findViewById(R.id.t02);

      shop_money = (TextView) findViewById(R.id.shop_money);

      linear_imag = (LinearLayout) findViewById(R.id.linear_imag);

      img_back.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            finish();
         }
      });
      topback_text = (TextView) findViewById(R.id.topback_text);
      topback_text.setText("商品");

      linear_choose = (LinearLayout) findViewById(R.id.linear_choose);
      linear_choose.setOnClickListener(this);

      checked_name = (TextView) findViewById(R.id.checked_name);
   }

   private void InitViewPager() {
      // Expects a Goods extra under "goods"; the optional "bitmap" byte array becomes titleBitmap,
      // which the popup shows and which is passed on to Order_sure.
      Bundle bundle = getIntent().getExtras();
       goods = (Goods)bundle.getSerializable("goods");
      Intent intent = getIntent();
       if(intent.getByteArrayExtra("bitmap")!=null) {
           byte[] bitmapBytes = intent.getByteArrayExtra("bitmap");
           titleBitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
       }

       Log.d("info","获得的商品信息："+goods.toString());
      // The carousel, detail pictures and spec request all depend on a picture list being present,
      // while the stock line is set either way.
      if(goods.getPic_pathlist()!=null){
          parsePicList(goods);
          parseJSON(goods);
      }
       text_total_num.setText("库存:"+goods.getFull_num());
   }

   private void parsePicList(Goods goods) {
      urlList=new ArrayList<>();
      try {

          // Both arrays are parsed before anything is built, so malformed JSON in either list
          // skips the carousel and the detail pictures alike. Each entry must carry a "pic_path"
          // string.
          JSONArray detailArray =new JSONArray(goods.getDetial_piclist());
          JSONArray picArray = new JSONArray(goods.getPic_pathlist());

          String path="";
          if(picArray.length()>0){
              for(int i=0;i<picArray.length();i++){
                  path=picArray.getJSONObject(i).getString("pic_path");
                  urlList.add(path);
              }
          }
          initCarouselView();

          if(detailArray.length()>0){
              for(int i=0;i<detailArray.length();i++){
                  path=detailArray.getJSONObject(i).getString("pic_path");
                   final String url=path;
                  // One thread per detail URL; each posts its result as LOAD_DETAIL_IMAGE for the
                  // handler to add to linear_imag.
                  new Thread(new Runnable() {
                      @Override
                       public void run() {
                          Bitmap bitmap= HttpUtil.getImg(url);
                          Message message=Message.obtain();
                          message.what=LOAD_DETAIL_IMAGE;
                          message.obj=bitmap;
                          handler.sendMessage(message);
                       }
                  }).start();
              }
          }
      } catch (JSONException e) {
         e.printStackTrace();
      }
   }

   private void initCarouselView() {
      mViewPager = (ViewPager) findViewById(R.id.viewPager);
      mList=new ArrayList<ImageView>();
      DisplayImageOptions options = new DisplayImageOptions.Builder()
              .cacheInMemory(true)
              .displayer(new RoundedBitmapDisplayer(50))
              .displayer(new FadeInBitmapDisplayer(100))
              .cacheOnDisk(true)
              .bitmapConfig(Bitmap.Config.RGB_565).build();
         // Each view is filled asynchronously by ImageLoader from memory or disk cache or the
         // network.
         for (int i = 0; i < urlList.size(); i++) {
         ImageView iv=new ImageView(this);
         iv.setScaleType(ImageView.ScaleType.FIT_XY);
         ImageLoader.getInstance().displayImage(urlList.get(i),iv,options);
            mList.add(iv);
              iv.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      System.out.println("=========="+"m"+ mCount % mList.size());

                  }
              });
      }
      point_group = (LinearLayout) findViewById(R.id.point_group);
       //导航点
      dots = new ImageView[urlList.size()];
        //循环取得小点图片
      for (int i = 0; i < urlList.size(); i++) {
         ImageView imageView = new ImageView(this);
         imageView.setBackground(getResources().getDrawable(R.drawable.yuan));
         point_group.addView(imageView);
         dots[i] = imageView;
         //默认选中第一张图片
         dots[0].setSelected(true);
      }
      // With a single picture no page listener is set and no timer starts, so it stays still.
      if(urlList.size()>1){
          setListener();
      }
      mAdapter=new MyPagerAdapter(mList);
      mViewPager.setAdapter(mAdapter);
      if (urlList.size() > 1) {
          // Starts far from zero on a position that maps to the first picture, so the user can
          // swipe both ways. Example with 4 pictures: 1073741823 % 4 = 3, so the start is
          // 1073741820, and 1073741820 % 4 = 0.
          int m = Integer.MAX_VALUE / 2 % mList.size();
          int currentIndex = Integer.MAX_VALUE / 2 - m;
          mViewPager.setCurrentItem(currentIndex);
          // Schedules the first UPDATE 3000 ms from now.
          handler.sendEmptyMessage(START);
      }

   }



    /**
     * Builds a fresh popup each time it opens, rebinding every popup field to the new views. The
     * spec chosen last time, in goodsInfo, is highlighted again by name.
     */
    private void showShadow() {
      LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View popupView = inflater.inflate(R.layout.shop_window, null, false);
      popupView.setBackgroundColor(getResources().getColor(R.color.white));

      linear_guige = (LinearLayout) popupView.findViewById(R.id.linear_guige);
      linear_guige02 = (LinearLayout) popupView.findViewById(R.id.linear_guige02);

      button_subtract = (Button) popupView.findViewById(R.id.button_subtract);
      button_add = (Button) popupView.findViewById(R.id.button_add);
      edit_num = (EditText) popupView.findViewById(R.id.edit_num);

      img_title = (ImageView) popupView.findViewById(R.id.img_title);
       goods_name = (TextView) popupView.findViewById(R.id.goods_name);
       goods_price = (TextView) popupView.findViewById(R.id.goods_price);
       goods_num = (TextView) popupView.findViewById(R.id.goods_num);
       goods_sale_num = (TextView) popupView.findViewById(R.id.goods_sale_num);

       button_submit = (Button) popupView.findViewById(R.id.button_submit);

        //显示默认数量
        edit_num.setText(amount+"");
        button_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Submitting needs a picked spec whose own stock covers amount. Typed quantities
                // are only checked here, since the add button alone enforces goods_storage.
                if(goodsInfo==null){
                    Toast.makeText(Shop_details.this,"请选择规格",Toast.LENGTH_LONG).show();
                }else{
                    if(goodsInfo.getFull_num()<amount){
                        Toast.makeText(Shop_details.this,"库存不足",Toast.LENGTH_LONG).show();
                        return;
                    }else{
                        if(popupWindow!=null) {
                            popupWindow.dismiss();
                        }
                        Intent intent =new Intent(Shop_details.this, Order_sure.class);
                        intent.putExtra("goodsInfo", goodsInfo);
                        intent.putExtra("amount", amount);
                        if(goods!=null) {
                            intent.putExtra("goodsdetails", goods);
                        }
                        if(titleBitmap!=null){
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // The title picture travels as JPEG bytes at quality 100, the same
                            // form InitViewPager decodes on the way in.
                            titleBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            byte[] bitmapBytes=baos.toByteArray();
                            intent.putExtra("bitmap", bitmapBytes);
                        }
                        startActivity(intent);
                    }
                }
            }
        });

        if(goods!=null) {
            if(titleBitmap!=null){
                img_title.setImageBitmap(titleBitmap);
            }
        if(goods.getG_name()!=null){
            goods_name.setText(goods.getG_name());
        }
        if(goods.getSpecs_range()!=null){
            goods_price.setText("￥"+goods.getSpecs_range());
        }
        goods_num.setText("库存:"+goods.getFull_num());
        goods_sale_num.setText("总销量:"+goods.getSale_num());
       }

        // If the spec request has not finished or returned nothing usable, no spec buttons appear,
        // goodsInfo stays unset, and submit only shows the choose-spec message.
        if(objectList.size()!=0){
            final List<TextView> textViewList = new ArrayList<>();
            for (int i = 0; i < objectList.size(); i++) {
                final GoodsSpecs goodsSpecs = (GoodsSpecs) objectList.get(i);
                if(goodsSpecs.getName()!=null){
                    final View btnView=View.inflate(Shop_details.this,R.layout.button_taocan_style,null);
                    final TextView text_taocan = (TextView) btnView.findViewById(R.id.text_taocan);
                    text_taocan.setText(goodsSpecs.getName());
                    textViewList.add(text_taocan);
                    // The first four specs fill the first row (linear_guige) and the rest go to
                    // the second (linear_guige02).
                    if(i<4){
                        linear_guige.addView(btnView);
                    }else{
                        linear_guige02.addView(btnView);
                    }
                     //判断默认的规格
                    if(goodsInfo!= null && goodsInfo.getName().equals(goodsSpecs.getName())){
                        text_taocan.setTextColor(Color.parseColor("#FFFFFF"));
                        text_taocan.setBackground(getResources().getDrawable(R.drawable.button_taocan_checked));
                        goods_price.setText("￥"+goodsSpecs.getMoney());
                        goods_num.setText("库存:"+goodsSpecs.getFull_num());
                        goods_storage = goodsSpecs.getFull_num();
                        goods_sale_num.setText("销量:"+goodsSpecs.getSale_num());
                     }
                    btnView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Every button is reset to unchecked before this one is highlighted;
                            // with a single spec the reset is skipped, because that button is the
                            // one being highlighted.
                            if(textViewList.size()>1){
                                for(int j=0;j<textViewList.size();j++){
                                    TextView textView = textViewList.get(j);
                                    textView.setTextColor(Color.GRAY);
                                    textView.setBackground(getResources().getDrawable(R.drawable.button_taocan_nochecked));
                                }
                            }
                            //选中的颜色
                            text_taocan.setTextColor(Color.parseColor("#FFFFFF"));
                            text_taocan.setBackground(getResources().getDrawable(R.drawable.button_taocan_checked));

                            //选中的规格的价格
                            goods_price.setText("￥"+goodsSpecs.getMoney());

                            //库存
                            goods_num.setText("库存:"+goodsSpecs.getFull_num());
                            goods_storage = goodsSpecs.getFull_num();

                            //销量
                            goods_sale_num.setText("销量:"+goodsSpecs.getSale_num());

                            // From here on submit uses this spec, and goods_storage caps the add
                            // button at its stock.
                            goodsInfo=goodsSpecs;

                            checked_name.setText("已选  "+goodsInfo.getName());

                        }
                    });
                }
            }
        }

      WindowManager.LayoutParams lp = getWindow().getAttributes();
      // The screen is dimmed while the popup shows. onDismiss restores full opacity and clears
      // popupWindow so the bottom button can open a new one.
      lp.alpha = 0.3f;
      getWindow().setAttributes(lp);
      popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
      // The background drawable is set together with outside-touchable so that a tap outside the
      // popup closes it.
      popupWindow.setBackgroundDrawable(getDrawable());
      popupWindow.setOutsideTouchable(true);
      popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
         @Override
         public void onDismiss() {
            //popupWindow隐藏时恢复屏幕正常透明度
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1.0f;
            getWindow().setAttributes(lp);
            popupWindow=null;
         }
      });
      View layout = LayoutInflater.from(Shop_details.this).inflate(R.layout.activity_shop_details, null);
      popupWindow.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
      // The quantity controls route into this activity's onClick and TextWatcher methods.
      button_add.setOnClickListener(this);
      button_subtract.setOnClickListener(this);
      edit_num.addTextChangedListener(this);
   }

   @Override
   protected void onRestart() {
      super.onRestart();

   }

   @Override
   protected void onStop() {
      super.onStop();

   }

   /**
    * Builds a Button with wrap-content size and the given label.
    */
   private View createButton(String text) {
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
      Button new_tag = new Button(this);
      new_tag.setLayoutParams(params);
      new_tag.setText(text);
      return new_tag;
   }

   /**
    * An oval filled with color_half_translate, used as the popup background.
    */
   private Drawable getDrawable() {
      ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
      shapeDrawable.getPaint().setColor(getResources().getColor(R.color.color_half_translate));
      return shapeDrawable;
   }

   /**
    * Dims the screen to 0.7 and restores it on dismiss, but leaves popupWindow set. It needs
    * popupWindow to exist already.
    */
   private void addbackground() {
      WindowManager.LayoutParams lp = getWindow().getAttributes();
      lp.alpha = 0.7f;
      getWindow().setAttributes(lp);
      popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
         @Override
         public void onDismiss() {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1f;
            getWindow().setAttributes(lp);
         }
      });
   }

//add and subtract
  @Override
  public void onClick(View view) {

      switch (view.getId()){
          case R.id.button_bottom:
              // Opens the popup only when none is showing, since onDismiss nulls the field.
              if(popupWindow==null){
                  showShadow();
              }
              break;
          case R.id.button_add:
              // Example: with no spec picked, the limit is 100, so at amount 100 a press shows the
              // out-of-stock toast and leaves the count unchanged.
              if(amount<goods_storage){
                  amount+=1;
                  // setText also fires afterTextChanged, which parses the same value back into
                  // amount.
                  edit_num.setText(""+amount);
              }else{
                  Toast.makeText(this, "库存不足", Toast.LENGTH_SHORT).show();
              }
              Log.d("info","edit_num_add===="+edit_num.getText().toString());
              break;
          case R.id.button_subtract:
              // The count never goes below 1 from this button.
              if(amount>1){
                  amount-=1;
                  edit_num.setText(""+amount);
                  if(amount==0){
                      amount=1;
                  }
              }
              Log.d("info","edit_num_add===="+edit_num.getText().toString());
              break;
      }
  }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.d("info","beforeTextChanged===="+s.toString());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.d("info", "onTextChanged====" + s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.d("info","afterTextChanged===="+s);
        if(s!=null && !s.toString().equals("")) {
            // Typed quantities are not capped to stock here; submit checks them. The field takes
            // digits only; a value above 2147483647 counts as 2147483647, which submit refuses.
            amount = new BigDecimal(s.toString()).min(new BigDecimal(Integer.MAX_VALUE)).intValue();
        }
        // Replacing "" or "0" with "1" fires afterTextChanged again, which sets amount to 1. For
        // "0", amount was briefly 0 until then; for "", amount keeps its old value until that
        // second call.
        if(s.toString().equals("0")||s.toString().equals("")){
               //数量不能设置为0
               edit_num.setText("1");
        }

    }


    private void parseJSON(final Goods goods) {
        if(goods.getG_name()!=null){
            shop_Name.setText(goods.getG_name());
        }

        //获取商品规格信息
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The spec request is keyed by g_id. Only a reply starting with "[{", a non-empty
                // array of objects, replaces objectList; any other reply is just logged.
                String response = HttpUtil.okhttpGet(HttpUtil.QUERY_SHOP_SPECS + "?g_id=" + goods.getId(),Shop_details.this);
                if(response.startsWith("[{")){
                    objectList = AutoInto.getInstanceEntity(response, GoodsSpecs.class);
                }
                Log.d("info","商品规格"+response);
            }
        }).start();



        if(goods.getSpecs_range()!=null){
           shop_money.setText("￥"+goods.getSpecs_range());
       }
        // A free_shipping value of 1 shows the free-shipping text; any other value shows the
        // paid-shipping text.
        if(goods.getFree_shipping()==1){
            baoyou.setText("卖家包邮");
        }else{
            baoyou.setText("卖家不包邮");
        }

        int sale_num = goods.getSale_num();
        text_saleNum.setText("总销量:"+sale_num);
        //店铺
        if(goods.getGs_name()!=null){
            t01.setText("店铺:"+goods.getGs_name());
        }
    }


    @Override
    public void getResponse(String response, int requestCode) {
        // Reply code 26 carries the spec list, delivered through the "shop_details" registration
        // in onCreate; it replaces objectList with the parsed specs.
        if(requestCode==26){
            if(response!=null) {
                objectList = AutoInto.getInstanceEntity(response, GoodsSpecs.class);
                Log.d("info","26============="+response);
            }
        }
    }

    //监听
    private void setListener() {
        //页面改变的监听事件

        //设置mViewPager页面滚动监听
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /**
             * 页面切换
             * @param position
             */
            @Override
            public void onPageSelected(int position) {
                // Saves the raw position into mCount so the next automatic advance continues from
                // where a swipe left off.
                handler.sendMessage(Message.obtain(handler, RECORD, position, 0));
                // Example with 4 pictures: position 1073741821 gives 1073741821 % 4 = 1, so the
                // second dot is highlighted.
                int newPosition = position % mList.size();
                //选中第newPosition张图片
                for (int i = 0; i < dots.length; i++) {
                    dots[i].setSelected(false);
                    dots[i].setBackground(getResources().getDrawable(R.drawable.yuan));
                }
                //选中第newPosition张图片
                dots[newPosition].setSelected(true);
                dots[newPosition].setBackground(getResources().getDrawable(R.drawable.yuan_black));
            }

            /**
             * 滚动状态改变
             * @param state
             */
            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag cancels the pending advance and going idle schedules the next one; idle
                // also follows each automatic page change, which keeps the timer running.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        handler.sendEmptyMessage(START);
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        handler.sendEmptyMessage(STOP);
                        break;
                }
            }

            //当页面滚动后回调
            /**
             * 页面滚动
             */
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
    }

    //显示Dialog
    @Override
    public void showDialog() {
        Message message=Message.obtain();
        message.what = sdialog;
        handler.sendMessage(message);
    }

    //隐藏Dialog
    @Override
    public void destroyDialog(){
        Message message=Message.obtain();
        message.what = hdialog;
        handler.sendMessage(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
