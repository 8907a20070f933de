/*
 * Converts a notification's ext JSON into a string map and routes an opened notification to
 * MainActivity, emitting an "opened" event when an event sink exists and otherwise passing the
 * data to setPendingOpened.
 */
package com.norterio.app;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

/** 推送事件桥接：解析通知附加字段并转交给 MainActivity */
public final class EmasPushBridgeKt {

    /** 解析通知附带的 ext 字段（JSON 对象）为字符串 map，空或无效时返回空 map */
    public static Map<String, String> parseExt(String ext) {
        if (ext == null || StringsKt.isBlank(ext)) return MapsKt.emptyMap();
        try {
            JSONObject json = new JSONObject(ext);
            Map<String, String> out = new HashMap<>();
            // Each value becomes its string form, so {"id":5,"tags":[1]} yields id "5" and tags
            // "[1]", and a JSON null yields "null".
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String k = it.next();
                Object v = json.opt(k);
                out.put(k, v == null ? "" : v.toString());
            }
            return out;
        } catch (Exception e) {
            return MapsKt.emptyMap();
        }
    }

    /** 通知被打开：有事件接收端时直接发送，否则暂存待补发 */
    public static void deliverOpened(Map<String, String> data) {
        // Empty data, including any parse failure, is dropped rather than emitted or stored.
        if (data.isEmpty()) return;
        if (MainActivity.Companion.getEventSink() != null) {
            MainActivity.Companion.emit(MapsKt.mapOf(
                    new Pair("type", "opened"),
                    new Pair("data", data)
            ));
        } else {
            MainActivity.Companion.setPendingOpened(data);
        }
    }
}
