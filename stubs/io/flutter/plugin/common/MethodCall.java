// Stand-in for the Flutter embedding's method call: the name of the method Dart calls.
package io.flutter.plugin.common;

public class MethodCall {
    public final String method;

    public MethodCall(String method) {
        this.method = method;
    }
}
