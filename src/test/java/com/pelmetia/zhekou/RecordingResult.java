package com.pelmetia.zhekou;

import io.flutter.plugin.common.MethodChannel;

/** Records the answer a channel handler gives, as the Dart side would receive it. */
class RecordingResult implements MethodChannel.Result {
    String answer;
    Object value;

    @Override
    public void success(Object result) {
        answer = "success";
        value = result;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        answer = "error";
        value = errorCode;
    }

    @Override
    public void notImplemented() {
        answer = "notImplemented";
    }
}
