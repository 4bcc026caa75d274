/*
 * Builds a shared table that maps Android key names, as produced by KeyEvent.keyCodeToString, to
 * CustomBindKeyBean entries naming an action such as nextScreen or close. defaultValue lazily
 * creates the single instance and fills its map from the keyBindings array on the first call.
 * Later calls return that same instance without refilling it. Because the map is handed out
 * directly and can be swapped through setHandlerManager, any change made through it is seen by
 * every later defaultValue caller.
 */
package com.vallezo.android.sdk.data;

import android.util.Pair;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

public class KeyBinding {
    private static KeyBinding keyBinding;
    /**
     * Keys are key-name strings rather than int codes, so a lookup must pass the event's code
     * through keyCodeToString first. Several keys share an action: page-down and volume-down both
     * give nextScreen, and left Alt, right Alt and Start all give changeToScribbleMode.
     */
    private Pair<String, CustomBindKeyBean>[] keyBindings = new Pair[]{
            //翻页键
            new Pair<> (KeyEvent.keyCodeToString(KeyEvent.KEYCODE_PAGE_DOWN),CustomBindKeyBean.createKeyBean ("", "nextScreen")),
            new Pair<> (KeyEvent.keyCodeToString(KeyEvent.KEYCODE_PAGE_UP),CustomBindKeyBean.createKeyBean("", "prevScreen")),
            //音量键
            new Pair<> (KeyEvent.keyCodeToString(KeyEvent.KEYCODE_VOLUME_DOWN), CustomBindKeyBean.createKeyBean("", "nextScreen")),
            new Pair<> (KeyEvent.keyCodeToString(KeyEvent.KEYCODE_VOLUME_UP), CustomBindKeyBean.createKeyBean("", "prevScreen")),
            //方向键右左上下
            new Pair<> (KeyEvent.keyCodeToString(KeyEvent.KEYCODE_DPAD_RIGHT), CustomBindKeyBean.createKeyBean("", "moveRight")),
            new Pair<> (KeyEvent.keyCodeToString(KeyEvent.KEYCODE_DPAD_LEFT), CustomBindKeyBean.createKeyBean("", "moveLeft")),
            new Pair<> (KeyEvent.keyCodeToString(KeyEvent.KEYCODE_DPAD_UP), CustomBindKeyBean.createKeyBean("", "moveUp")),
            new Pair<> (KeyEvent.keyCodeToString(KeyEvent.KEYCODE_DPAD_DOWN), CustomBindKeyBean.createKeyBean("", "moveDown")),
            //进入菜单 Menu键
            new Pair<> (KeyEvent.keyCodeToString(KeyEvent.KEYCODE_MENU), CustomBindKeyBean.createKeyBean("", "showMenu")),
            //开关书签
            new Pair<> (KeyEvent.keyCodeToString(KeyEvent.KEYCODE_DPAD_CENTER), CustomBindKeyBean.createKeyBean("", "toggleBookmark")),
            //换擦除模式 Clear键
            new Pair<> (KeyEvent.keyCodeToString(KeyEvent.KEYCODE_CLEAR), CustomBindKeyBean.createKeyBean("", "changeToEraseMode")),
            //换手写模式 左Alt键
            new Pair<> (KeyEvent.keyCodeToString(KeyEvent.KEYCODE_ALT_LEFT), CustomBindKeyBean.createKeyBean("", "changeToScribbleMode")),
            //换手写模式 右Alt键
            new Pair<> (KeyEvent.keyCodeToString(KeyEvent.KEYCODE_ALT_RIGHT), CustomBindKeyBean.createKeyBean("", "changeToScribbleMode")),
            //换手写模式 Start键
            new Pair<> (KeyEvent.keyCodeToString(KeyEvent.KEYCODE_BUTTON_START), CustomBindKeyBean.createKeyBean("", "changeToScribbleMode")),
            //退出程序 Back键
            new Pair<> (KeyEvent.keyCodeToString(KeyEvent.KEYCODE_BACK), CustomBindKeyBean.createKeyBean("", "close")),
    };
    /**
     * Empty until useDefaultValue runs, and only defaultValue calls that.
     */
    private Map<String, CustomBindKeyBean> HandlerManager = new HashMap<>();

    public static KeyBinding defaultValue(){
        // The null check means creation and filling happen once; every later call reuses the
        // filled instance.
        if (keyBinding == null){
            keyBinding = new KeyBinding();
            keyBinding.useDefaultValue();
        }
        return keyBinding;
    }
    private void useDefaultValue() {
        // Pairs are copied in array order, so a repeated key name would keep the last bean, since
        // put overwrites.
        for (Pair<String,CustomBindKeyBean> e : keyBindings){
            HandlerManager.put(e.first,e.second);
        }
    }

    /**
     * Returns the live map, not a copy, so edits reach every holder of this instance.
     */
    public Map<String, CustomBindKeyBean> getHandlerManager() {
        return HandlerManager;
    }

    /**
     * Replaces the map reference as a whole; the default entries are not merged into the new map.
     */
    public void setHandlerManager(Map<String, CustomBindKeyBean> handlerManager) {
        HandlerManager = handlerManager;
    }
}
