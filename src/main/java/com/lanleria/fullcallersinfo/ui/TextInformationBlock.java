/*
 * Shows one line-wrapped block of changeable text inside a call information block, along with a
 * small right-aligned time label. The constructor reads the position and the wrap width from the
 * theme's parameters for this block index. initFonts must run before addTexts, because it creates
 * both text entities that addTexts attaches later. setText may be called at any point: before
 * initFonts it only stores the string, and initFonts later renders that stored string.
 */
package com.lanleria.fullcallersinfo.ui;

import android.graphics.Color;

import com.lanleria.fullcallersinfo.content.ui.ThemeHolder;

import java.util.Map;

import org.andengine.entity.text.ChangeableText;
import org.andengine.ui.activity.BaseGameActivity;

public class TextInformationBlock extends CallInformationBlock {
    private ChangeableText text;
    private String strText = "                                                                                                                                                                                                                                                                             ";
    
    /**
     * These defaults are passed to getIntegerParam as fallbacks, so they apply only when the theme
     * omits the key or its value is not an integer.
     */
    private float textX = 10;
    private float textY = 50;
    private int maxChars = 20;
    
    public TextInformationBlock(int index) {
        super(index);
        
        Map<String, String> params = ThemeHolder.getInstance().getBlockParam(index);
        
        // Theme coordinates are in unscaled units and are multiplied by RingActivity.SCALE; for
        // example, textX 10 at scale 1.5 becomes 15.
        this.textX = Utils.getIntegerParam(params, "textX", textX) * RingActivity.SCALE;
        this.textY = Utils.getIntegerParam(params, "textY", textY) * RingActivity.SCALE;
        
        this.maxChars = (int) Utils.getIntegerParam(params, "maxChars", maxChars);
    }
    
    @Override
    protected void initFonts(BaseGameActivity game) {
        // ChangeableText.setColor takes components from 0 to 1, so each 0–255 channel is divided
        // by 255; for example, 255 becomes 1.0 and 51 becomes 0.2.
        float red = (float)Color.red(this.textColor) / 255;
        float green = (float)Color.green(this.textColor) / 255;
        float blue = (float)Color.blue(this.textColor) / 255;
        
        // Fonts are loaded in white and then tinted through setColor, so one cached font can serve
        // any theme colour.
        this.font = CacheFontFactory.getFont(game, "CaviarDreams.ttf", DAYS_LABEL_FONT_SIZE, Color.WHITE);
        
        this.smallLabelFont = CacheFontFactory.getFont(game, "Days.otf", CallInformationBlock.SMALL_FONT_SIZE, Color.WHITE);
        this.labelFont = CacheFontFactory.getFont(game, "Days.otf", CallInformationBlock.LABEL_FONT_SIZE, Color.WHITE);
        
        // Uses whatever strText holds at this point, so text set earlier through setText is
        // displayed.
        this.text = new ChangeableText(textX, textY, this.labelFont, splitToLines(strText));
        this.text.setColor(red, green, blue);
        // Right-aligns the label so that it ends 5 scaled pixels left of iconX: x = iconX -
        // width(fullTimeStr) - 5*SCALE.
        this.fullTime = new ChangeableText(iconX - this.smallLabelFont.getStringWidth(fullTimeStr) - 5 * RingActivity.SCALE, fullTimeY, this.smallLabelFont, fullTimeStr);
        this.fullTime.setColor(red, green, blue);
    }
    
    private static final int MAX_LINES = 7;
    private String splitToLines(String str) {
        return splitToLines(str, maxChars, MAX_LINES);
    }
    
    /**
     * Cuts the string into fixed-width chunks, each followed by a newline, and keeps at most
     * maxLines chunks, so characters past maxLen*maxLines are dropped. For example, 45 characters
     * with maxLen 20 give 0–20, 20–40 and 40–45. A string no longer than maxLen is returned
     * unchanged and gets no trailing newline.
     */
    private String splitToLines(String str, int maxLen, int maxLines) {
        int len = str.length();
        
        if( len > maxLen) {
            StringBuffer sb = new StringBuffer();
            for(int i = 0, lines = 0; i < len && lines < maxLines; i += maxLen, lines++) {
                int endIndex = i + maxLen;
                // The last chunk is clipped to the string's length so that substring stays in
                // range.
                if( endIndex > len) {
                    endIndex = len;
                }
                sb.append(str.substring(i, endIndex));
                sb.append("\n");
            }
            str = sb.toString();
        }
        
        return str;
    }

    @Override
    protected void addTexts() {
        // Without a scene nothing is attached, and the texts stay detached.
        if (this.scene != null) {
            // Attaching is posted to the scene's update thread rather than done directly from the
            // caller's thread.
            this.scene.postRunnable(new Runnable() {
                @Override
                public void run() {
                    TextInformationBlock.this.attachChild(TextInformationBlock.this.fullTime);
                    TextInformationBlock.this.attachChild(TextInformationBlock.this.text);
                    // Runs after both children are attached, so the colour update reaches the new
                    // texts.
                    TextInformationBlock.this.onUpdateColor();
                }
            });
        }
    }
    
    public void setText(String strT) {
        this.strText = strT;
        if( this.text != null) {
            this.text.setText(splitToLines(strT));
        }
    }
}
