/*
 * Shows a contact's name and phone number as two text lines in a themed block. The constructor
 * reads the name and phone colours for the block index. onCreateResources stores the game and
 * onCreateScene stores the scene. The first setName or setPhone call builds the fonts and texts
 * and posts their attachment to the scene, so both lifecycle calls must come before it.
 */
package com.lanleria.fullcallersinfo.ui;

import android.graphics.Color;

import com.lanleria.fullcallersinfo.content.ui.GroupEntity;
import com.lanleria.fullcallersinfo.content.ui.InformationBlock;
import com.lanleria.fullcallersinfo.content.ui.ThemeHolder;

import java.util.Map;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.ChangeableText;
import org.andengine.opengl.font.Font;
import org.andengine.ui.activity.BaseGameActivity;

public class ContactInformationBlock extends GroupEntity implements InformationBlock {
	protected Font fontName;
	protected Font fontPhone;

	private BaseGameActivity game;
	private ChangeableText name;
	private ChangeableText phone;
	private  Scene scene;

	private int nameTextColor = 0xFFFFFFFF;
	private int phoneTextColor = 0xFFFFFFFF;
	
	private String nameStr = "                             ";
	private String phoneStr = "                    ";
	private static final String TAG = ContactInformationBlock.class.getSimpleName();

	public ContactInformationBlock(int index) {
		Map<String, String> params = ThemeHolder.getInstance().getBlockParam(index);

		String nameTextColorStr = params.get("nameTextColor");
		if(nameTextColorStr != null) {
			nameTextColor = Color.parseColor(nameTextColorStr);
		}
		String phoneTextColorStr = params.get("phoneTextColor");
		if(phoneTextColorStr != null) {
			phoneTextColor = Color.parseColor(phoneTextColorStr);
		}
	}

	public void onCreateResources(BaseGameActivity game) {
		this.game = game;
	}

	protected void initFonts(BaseGameActivity game) {
		this.game = game;

		// Here the colour is passed to the cached font itself, so each distinct colour loads a
		// separate font.
		fontName = CacheFontFactory.getFont(game, "Days.otf", (int) (35f * RingActivity.SCALE), nameTextColor);
		fontPhone = CacheFontFactory.getFont(game, "CaviarDreams.ttf", (int) (30f * RingActivity.SCALE), phoneTextColor);

        name = new ChangeableText(10f * RingActivity.SCALE, 0, fontName, nameStr) ;

		// The phone line sits one name line height below the top, with both lines inset 10 scaled
		// units.
		phone = new ChangeableText(10f * RingActivity.SCALE, fontName.getLineHeight(), fontPhone, phoneStr) ;
	}

	public void onCreateScene(Scene scene) {
		this.scene = scene;
	}
	
	protected void addTexts() {
		if (scene != null) {
            scene.postRunnable(
                new Runnable() {
                    @Override
                    public void run() {
                        attachChild(name);
                        attachChild(phone);
                    }
                }
            );
		}
	}

	/**
	 * Size requests are ignored, since this block has no background to resize.
	 */
	@Override
	public void setWidth(int width) {
	}

	@Override
	public void setHeight(int height) {
	}

	@Override
	public Entity getEntity() {
		return this;
	}

	public void setName(String nameStr) {
		init();
		this.nameStr = nameStr;
		if(name != null) {
			name.setText(nameStr);
		}
	}

	// creates the texts lazily on first use
	private void init() {
		// A null name means the texts are not built yet. Without a scene they are created but
		// never attached.
		if(name == null) {
			initFonts(game);
			addTexts();
		}
	}

	public void setPhone(String phoneStr) {
		init();
		this.phoneStr = phoneStr;
		if(phone != null) {
			phone.setText(phoneStr);
		}
	}

}
