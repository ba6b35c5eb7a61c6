/*
 * Stand-in for Flutter's FlutterView: keeps each method channel's handler by channel name.
 * send() delivers a method call to a channel's handler, as a call from the Dart side would.
 */
package io.flutter.view;

import android.content.Context;
import android.view.View;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Flutter's byte-based FlutterView, hands MethodCalls straight to handlers, with an empty
 * Result.
 */
public class FlutterView extends View {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public FlutterView(Context context) {
        super(context);
    }

    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    public void send(String channel, String method, Map<String, Object> arguments) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler != null) {
            handler.onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            });
        }
    }
}
