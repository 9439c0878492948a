/*
 * Renders battery graph bitmaps for home-screen widgets (DrawBattery) and for the notification
 * (DrawBatteryForNotification). Each method clears the caller's bitmap and decodes a frame image
 * at its raw pixel size. It then plots the 24 hourly values of BatteryInfo.levelByHour as a filled
 * area, colored by where the current level sits relative to criticalBatteryLevel, draws the frame
 * over the area and finally draws text on top. All positions and sizes are derived from the
 * frame's width and height, not from the destination bitmap, and the decoded images are recycled
 * once drawn.
 */
package com.quavetor.isbattery.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;

import com.quavetor.isbattery.BatteryInfo;
import com.quavetor.isbattery.R;

public class WidgetDrawing {
    
    /**
     * size must be 0, 1 or 2, choosing the small, normal or large frame and plug images;
     * fromWidget adds the remaining-time text at the top. The result is drawn onto destBitmap,
     * which is also returned.
     */
    public static Bitmap DrawBattery(Context context, Bitmap destBitmap, int size, boolean fromWidget) {
        // The destination may be reused between calls, so old pixels are cleared or they would
        // show through the transparent parts of the frame.
        destBitmap.eraseColor(Color.TRANSPARENT);
        
        Bitmap batteryFgBitmap = null;
                
        Options op = new BitmapFactory.Options();
        // With inScaled off, the resource is decoded at its stored pixel size, so width and height
        // below are not adjusted for screen density.
        op.inScaled = false;
        if(size == 0) {
            batteryFgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget1fr_small, op);
        }
        else if(size == 1) {
            batteryFgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget1fr, op);
        }
        else if(size == 2) {
            batteryFgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget1fr_large, op);
        }
        // DENSITY_NONE stops drawBitmap from rescaling the frame onto the canvas.
        batteryFgBitmap.setDensity(Bitmap.DENSITY_NONE);
         
        int width = batteryFgBitmap.getWidth();
        int height = batteryFgBitmap.getHeight();
         
        // Example for a 256 px wide frame: textSize 51.2, textHalfSize 12.8, smallTextSize 25.6,
        // border 3.0 and shift 1.6.
        float textSize = 0.2f * width;
        float textHalfSize = 0.5f * 0.5f * textSize;
        float smallTextSize = 0.5f * textSize;
        float border = 6f * (width / 512.0f);
        float shift = 3.2f * (width / 512.0f);
        float plugOffset = 0;
        
        Canvas canvas = new Canvas(destBitmap);
 
        Paint p = new Paint();
        p.setAntiAlias(true);
        Paint p2 = new Paint();
        p2.setAntiAlias(true);
         
        if(BatteryInfo.level > BatteryInfo.criticalBatteryLevel) {
            // Green above the critical level plus a third of the range left above it, yellow
            // between, red at or below critical. With critical 15: 15 + 85/3 (integer division) =
            // 43, so 44 and up is green, 16 to 43 yellow and 15 or less red.
            if(BatteryInfo.level > BatteryInfo.criticalBatteryLevel + (100 - BatteryInfo.criticalBatteryLevel) / 3) {
                p.setColor(Color.rgb(0, 123, 4));
                p2.setColor(Color.rgb(0, 190, 0));
            }
            else {
                p.setColor(Color.rgb(255, 255, 0));
                p2.setColor(Color.rgb(190, 190, 0));
            }       
        }
        else {
            p.setColor(Color.rgb(255, 0, 0));
            p2.setColor(Color.rgb(190, 0, 0));
        }
         
        p.setStyle(Style.FILL);
        p.setStrokeWidth(4);
        p.setAlpha(200);
 
        p2.setStyle(Style.STROKE);
        // The outline width grows with size: 0 for size 0 (a hairline in Android), 2 for size 1
        // and 4 for size 2.
        p2.setStrokeWidth(size * 2);
        p2.setAlpha(200);

        Path path = new Path();
        float hh = 0.98f*height;
        path.moveTo(border, hh);
        // Spaces 24 points from border to border + 23 * distance; for width 256 the distance is
        // about 9.53, so the graph runs from x 3 to about 222. coeff turns a 0-100 percentage into
        // pixels, so a value of 100 reaches y 0.
        float distance = width / 23.0f - shift;
        float coeff = hh / 100.0f;
        for(int i = 0; i < 24; i++) {
            
            // levelByHour must hold at least 24 entries, or this index goes out of bounds.
            path.lineTo(border + i * distance, hh - coeff * BatteryInfo.levelByHour[i]);
        }         
        // Dropping back to the baseline closes the shape, so the fill covers the area under the
        // curve rather than a chord.
        path.lineTo(border + 23 * distance, hh);
        
        canvas.drawPath(path, p);
        canvas.drawPath(path, p2);
        
        Paint bitmapPaint = new Paint();
        // Drawn after the graph so the frame overlays the filled area.
        canvas.drawBitmap(batteryFgBitmap, 0, 0, bitmapPaint);
        
        batteryFgBitmap.recycle();
        // When plugged, the plug icon is centered vertically at the left border, and plugOffset
        // moves the level text right by half the icon's width so the two do not overlap.
        if(BatteryInfo.plugged > 0) {
            Bitmap plugged;
            if(size == 0) {
                plugged = BitmapFactory.decodeResource(context.getResources(), R.drawable.plugged_small, op);
            }
            else if(size == 1) {
                plugged = BitmapFactory.decodeResource(context.getResources(), R.drawable.plugged, op);
            }
            else {
                plugged = BitmapFactory.decodeResource(context.getResources(), R.drawable.plugged_large, op);
            }
            plugged.setDensity(Bitmap.DENSITY_NONE);
            
            Paint paint = new Paint();
            canvas.drawBitmap(plugged, border, height/2.0f - plugged.getHeight()/2.0f, paint);
            plugOffset = 0.5f * plugged.getWidth();
            plugged.recycle();
        }
        
        
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        
        textPaint.setColor(Color.WHITE);
        float shadowSize = 10;
        // Sizes 0 and 1 use a 2.5 px shadow; size 2 keeps 10.
        if(size < 2)
            shadowSize = 2.5f;
        if(BatteryInfo.showTemperature) {
            textPaint.setTextSize(0.5f * textSize);
            textPaint.setShadowLayer(0.5f * shadowSize, -1, -1, Color.BLACK);
            textPaint.setTextAlign(Align.CENTER);
            String temperatureText = BatteryInfo.temperature + "\u00B0";
            if(BatteryInfo.useFarenheit) temperatureText += "F";
            else temperatureText += "C";
            // Temperature is centered horizontally, half a small text height above the bottom
            // edge.
            canvas.drawText(temperatureText, width / 2.0f, height - 0.5f * smallTextSize, textPaint);
                       
        }
        if(fromWidget && !BatteryInfo.remainingTime.equals("...")) {
            textPaint.setTextSize(0.5f * textSize);
            textPaint.setShadowLayer(0.5f * shadowSize, -1, -1, Color.BLACK);
            textPaint.setTextAlign(Align.CENTER);
            canvas.drawText(BatteryInfo.remainingTime, width / 2.0f, smallTextSize, textPaint);
        }
        textPaint.setShadowLayer(shadowSize, -1, -1, Color.BLACK);
        
        textPaint.setTextAlign(Align.CENTER);
        textPaint.setTextSize(textSize);
        // width / 2 and height / 2 use integer division. For width 256, unplugged, x is 128 - 12.8
        // = 115.2; because the text is center-aligned, the label sits slightly left of the middle.
        canvas.drawText("%" + BatteryInfo.level, width / 2 - textHalfSize + plugOffset, height / 2 + textHalfSize, textPaint);
        return destBitmap;
    }
    
    /**
     * Same drawing steps with the extra-small frame, a fill and no outline, a baseline at full
     * height, thresholds at half the range above critical, and only the level text: there is no
     * plug icon, temperature or remaining time.
     */
    public static Bitmap DrawBatteryForNotification(Context context, Bitmap destBitmap) {
        destBitmap.eraseColor(Color.TRANSPARENT);
        
        Bitmap batteryFgBitmap = null;
                
        Options op = new BitmapFactory.Options();
        op.inScaled = false;

        batteryFgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget1fr_x_small, op);
        batteryFgBitmap.setDensity(Bitmap.DENSITY_NONE);
         
        int width = batteryFgBitmap.getWidth();
        int height = batteryFgBitmap.getHeight();
         
        float textSize = 0.2f * width;
        float textHalfSize = 0.5f * 0.5f * textSize;
        float smallTextSize = 0.5f * textSize;
        float border = 6f * (width / 512.0f);
        float shift = 3.2f * (width / 512.0f);
        float plugOffset = 0;
        
        Canvas canvas = new Canvas(destBitmap);
 
        Paint p = new Paint();
        p.setAntiAlias(true);
        
        if(BatteryInfo.level > BatteryInfo.criticalBatteryLevel) {
            // The range is split in half here: with critical 15, 15 + 85/2 = 57, so 58 and up is
            // green and 16 to 57 yellow.
            if(BatteryInfo.level > BatteryInfo.criticalBatteryLevel + (100 - BatteryInfo.criticalBatteryLevel) / 2) {
                p.setColor(Color.rgb(0, 123, 4));
            }
            else {
                p.setColor(Color.rgb(255, 255, 0));
            }       
        }
        else {
            p.setColor(Color.rgb(255, 0, 0));
        }
         
        p.setStyle(Style.FILL);
        p.setStrokeWidth(4);
        p.setAlpha(200);
 
        Path path = new Path();
        // Unlike DrawBattery's 98%, the baseline sits on the bottom edge of the frame.
        float hh = 1f*height;
        path.moveTo(border, hh);
        float distance = width / 23.0f - shift;
        float coeff = hh / 100.0f;
        for(int i = 0; i < 24; i++) {
            
            path.lineTo(border + i * distance, hh - coeff * BatteryInfo.levelByHour[i]);
        }         
        path.lineTo(border + 23 * distance, hh);
        
        canvas.drawPath(path, p);
        
        Paint bitmapPaint = new Paint();
        canvas.drawBitmap(batteryFgBitmap, 0, 0, bitmapPaint);
        
        batteryFgBitmap.recycle();
               
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        
        textPaint.setColor(Color.WHITE);
        float shadowSize = 10;
        textPaint.setShadowLayer(shadowSize, -1, -1, Color.BLACK);
         
        textPaint.setTextAlign(Align.CENTER);
        textPaint.setTextSize(textSize);
        // plugOffset is never changed in this method, so the text is always positioned as if
        // unplugged.
        canvas.drawText("%" + BatteryInfo.level, width / 2 - textHalfSize + plugOffset, height / 2 + textHalfSize, textPaint);
        return destBitmap;
    }
}
