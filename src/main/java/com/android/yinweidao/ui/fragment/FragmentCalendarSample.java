/*
 * Renders one calendar month: a background image loaded through AQuery, a photo slot and a text
 * overlay. Each is placed by template coordinates given in the calendar's original pixels and
 * scaled to fit the fragment's view. Template data can arrive through setCalendarTaskMonthData
 * before any view exists; it is kept in the ScalePosition fields and in the url, text, size and
 * color fields. Once the root view has a usable size, onInitCalendarSize computes the fit scale,
 * centres the calendar and lays out its container. Each later layout of the container re-places
 * the photo and text views using the calendar's scale and offsets, and showAllView reapplies the
 * image and text.
 */
package com.android.yinweidao.ui.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.yinweidao.R;
import com.android.yinweidao.http.data.CalendarMonthTemplate;
import com.android.yinweidao.ui.ScalePosition;
import com.androidquery.AQuery;

public class FragmentCalendarSample extends BaseFragment{

     /**
      * Bound to the view created in onCreateView and left set after onDestroyView, so the setters
      * check the view fields rather than this.
      */
     private AQuery aq = null;
     private View vContainer = null;
     private ImageView ivCalendarBackgroud = null;
     private ImageView ivAdd = null;
     private TextView tvText = null;
     /**
      * Cleared whenever the root view reports a layout that starts from all-zero bounds, and set
      * once sizing has run.
      */
     private boolean isInitialized = false;
     private ScalePosition psContainer = null;
     /**
      * Calendar rectangle in original pixels, plus the scale and offsets that fit it into
      * psContainer; the photo and text positions take over its scale and offsets.
      */
     private ScalePosition psCalendar = null;
     private String urlCalendar = null;

     private ScalePosition psPhotoContainer = null;
     private String text = null;
     private ScalePosition psText = null;
     /**
      * Template text size, multiplied by the calendar scale before it is applied.
      */
     private float textSize = 10;
     private int textColor = Color.WHITE;

     private Typeface typeFace = null;

     public FragmentCalendarSample(){
          psContainer = new ScalePosition();
          psCalendar = new ScalePosition();

          psPhotoContainer = new ScalePosition();
          psText = new ScalePosition();
     }

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
          View contentView = View.inflate(getActivity(), R.layout.calendar_sample, null);
          aq = new AQuery(contentView);
          vContainer = contentView.findViewById(R.id.container_calendar);
          ivCalendarBackgroud = (ImageView) contentView.findViewById(R.id.iv_bk_calendar);
          ivAdd = (ImageView) contentView.findViewById(R.id.iv_add);
          tvText = (TextView) contentView.findViewById(R.id.tv_text);

          // The typeface outlives onDestroyView, so the font asset is read at most once per
          // fragment instance.
          if(typeFace == null) {
               typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fzss.ttf");
          }
          tvText.setTypeface(typeFace);

          contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
               @Override
               public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // 当视图从不可见变为可见，由于View已经有大小但没初始化，所以需要重新设置View 的大小和位置
                    if (oldLeft == 0 && oldTop == 0 && oldRight == 0 && oldBottom == 0) {
                         // A layout that starts from zero bounds only clears the flag. Sizing then
                         // runs on a later reported layout whose old bounds are non-zero, and only
                         // once until the view is zeroed again.
                         isInitialized = false;
                    } else if (!isInitialized) {
                         isInitialized = true;
                         onInitCalendarSize(left, top, right, bottom);
                    }
               }
          });

          vContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
               @Override
               public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Runs after every layout of the calendar container, so the photo and text
                    // follow any change of scale made by onInitCalendarSize.
                    scaleAndPlaceOnTarget(ivAdd, psCalendar);
                    scaleAndPlaceOnTarget(tvText, psCalendar);
                    // Left-to-right float arithmetic keeps 4/3 from becoming integer 1: a size of
                    // 12 at scale 0.5 gives 12 × 0.5 × 4 / 3 = 8 pixels.
                    tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * psCalendar.scale * 4/3);
               }
          });

          // The positions must be tagged before the container's first layout, because
          // scaleAndPlaceOnTarget reads them back from the tag.
          bindViewPosition(ivAdd, psPhotoContainer);
          bindViewPosition(tvText, psText);

          tvText.setText(text);
          tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * psCalendar.scale * 4/3);
          tvText.setTextColor(textColor);

          return contentView;
     }

     @Override
     public void onDestroyView() {
          // Drops the bitmap and the view references; after this, setters and showAllView only
          // update fields until a new view exists.
          ivCalendarBackgroud.setImageBitmap(null);
          vContainer = null;
          ivCalendarBackgroud = null;
          ivAdd = null;
          tvText = null;
          super.onDestroyView();
     }

     /**
      * Reloads the background from the stored url and rewrites the stored text into whichever
      * views still exist; FragmentAllocateTask calls this when the page becomes current.
      */
     public void showAllView(){
          if(ivCalendarBackgroud != null) {
               ivCalendarBackgroud.setVisibility(View.VISIBLE);
               setCalendarImage(urlCalendar);
          }
          if(ivAdd != null){
               ivAdd.setVisibility(View.VISIBLE);
          }
          if(tvText != null){
               tvText.setVisibility(View.VISIBLE);
               setText(text);
          }
     }

     public void setCalendarTaskMonthData(CalendarMonthTemplate data){
          setCalendarActualSize(data.width, data.height);
          // Photo and text boxes arrive as x, y, width and height and are turned into edges; for
          // example, x 100 and width 300 give left 100 and right 400.
          setPhotoActualPositionReferCalendar(data.photoX, data.photoY, data.photoX + data.photoWidth, data.photoY + data.photoHeight);
          setTextActualSizeReferCalendar(data.textX, data.textY, data.textX + data.textWidth, data.textY + data.textHeight);
          urlCalendar = data.bkCalendarMonth;
          setCalendarImage(urlCalendar);

          setText(data.text);
          // Falls back to black when the template has no color or Color.parseColor rejects it,
          // rather than to the white field default.
          int textColor = Color.BLACK;
          if(!TextUtils.isEmpty(data.textColor)) {
               try {
                    textColor = Color.parseColor(data.textColor);
               }catch(IllegalArgumentException e){
                    e.printStackTrace();
               }
          }
          setTextColor(textColor);
          // Size and color are only stored here: the color is applied in onCreateView, and the
          // size there and on each container layout.
          setTextSize(data.textSize);
     }

     /**
      * 当容器View可见时，根据此View及其子View的高、宽进行日历大小的计算，并设置容纳日历的View的大小
      */
     protected void onInitCalendarSize(int left ,int  top , int  right , int bottom){

          psContainer.left = left;
          psContainer.top = top;
          psContainer.right = right;
          psContainer.bottom = bottom;

          // The scale must be known before centring, because placeCenter uses the calendar's
          // scaled size.
          fitSize(psContainer, psCalendar);
          placeCenter(psContainer, psCalendar);
          // The container is laid out directly at the centred scaled rectangle; a change of bounds
          // here fires its layout listener, which places the photo and text. The background is
          // then reloaded at the new scaled width.
          vContainer.layout((int)psCalendar.left, (int)psCalendar.top, (int)psCalendar.right, (int)psCalendar.bottom);
          ivCalendarBackgroud.layout(0, 0,(int) psCalendar.getScaleWidth(), (int) psCalendar.getScaleHeight());
          setCalendarImage(urlCalendar);
     }

     /**
      * 设置日历的实际宽、高
      */
     public void setCalendarActualSize(int width, int height){
          // Right and bottom are measured from the current left and top. The scale computed here
          // uses psContainer as it stands, and onInitCalendarSize recomputes it once the view has
          // a size.
          psCalendar.right = psCalendar.left + width;
          psCalendar.bottom = psCalendar.top + height;
          fitSize(psContainer, psCalendar);
     }

     /**
      * 设置日历背景图
      */
     public void setCalendarImage(String url){
          urlCalendar = url;
          if(ivCalendarBackgroud != null){
               // AQuery shows the progress view while loading, skips its memory cache, uses its
               // file cache and requests a bitmap at the calendar's scaled width; before a view
               // exists only the url is kept.
               aq.id(ivCalendarBackgroud).progress(R.id.progress).image(url, false, true, (int)psCalendar.getScaleWidth(), 0);
          }
     }

     /**
      * 设置照片实际位置（相当于容纳他的日历容器说言）
      */
     public void setPhotoActualPositionReferCalendar(int left, int top , int right, int bottom){
          psPhotoContainer.left = left;
          psPhotoContainer.top = top;
          psPhotoContainer.right = right;
          psPhotoContainer.bottom = bottom;
          // Takes the calendar's current scale and offsets, so the photo box moves with the
          // calendar.
          updateSizeAndPosition(psPhotoContainer, psCalendar);
     }

     /**
      * 设置文本
      */
     public void setText(String text){
          this.text = text;
          if(tvText != null){
               aq.id(tvText).text(text);
          }
     }

     /**
      * 设置字体大小
      */
     public void setTextSize(float size){
          textSize = size;
     }

     public void setTextColor(int color){
          textColor = color;
     }

     /**
      * 设置字体实际位置（相当于容纳他的日历容器说言）
      */
     public void setTextActualSizeReferCalendar(int left, int top , int right, int bottom){
          psText.left = left;
          psText.top = top;
          psText.right = right;
          psText.bottom = bottom;
          updateSizeAndPosition(psText, psCalendar);
     }

     public void fitSize(ScalePosition container,  ScalePosition fit){
          float cWidth = container.getScaleWidth();
          float cHeight = container.getScaleHeight();

          // Uses the smaller ratio so the whole calendar fits: a 1080 by 1500 container and a 2000
          // by 2500 calendar give 0.54 and 0.6, so the scale is 0.54.
          float widthScale =  cWidth / fit.getOrginalWidth();
          float heightScale = cHeight / fit.getOrginalHeight();
          fit.scale = widthScale <= heightScale ? widthScale : heightScale;
     }

     public void placeCenter(ScalePosition reference, ScalePosition content){
          // Offsets are half the leftover space on each axis: a 1080 by 1500 container around a
          // 1080 by 1350 calendar gives offsets of 0 and 75.
          float deltaX = (reference.getScaleWidth() - content.getScaleWidth()) / 2;
          float deltaY = (reference.getScaleHeight() - content.getScaleHeight()) / 2;
          content.translateScaledDistance(deltaX, deltaY);
     }

     /**
      * Copies the four edges only; the scale and offsets of dest are left as they were.
      */
     public void copyPosition(ScalePosition dest, ScalePosition src){
          dest.left = src.left;
          dest.top = src.top;
          dest.right = src.right;
          dest.bottom = src.bottom;
     }

     protected void updateSizeAndPosition(ScalePosition dest, ScalePosition reference){
          // Gives dest the reference's scale and passes the reference's deltaX and deltaY to
          // dest.translate.
          dest.scale = reference.scale;
          dest.translate(reference.deltaX, reference.deltaY);
     }

     protected void bindViewPosition(View v, ScalePosition pos){
          v.setTag(R.id.tag_id_position, pos);
     }

     protected void scaleAndPlaceOnTarget(View v, ScalePosition target){
          // The position must have been tagged with bindViewPosition first.
          ScalePosition pos = (ScalePosition)v.getTag(R.id.tag_id_position);
          updateSizeAndPosition(pos, target);

          ViewGroup.LayoutParams lp = v.getLayoutParams();
          lp.width = (int)pos.getScaleWidth();
          lp.height = (int)pos.getScaleHeight();
          // The layout params record the size for later layout passes, while the direct layout
          // call applies the new bounds at once.
          v.setLayoutParams(lp);
          v.layout((int)pos.getScaleLeft(), (int)pos.getScaleTop(), (int)pos.getScaleRight(), (int)pos.getScaleBottom());
     }
}
