/* Stand-in for the open measurement SDK (partner build): puts the service script into ad HTML. */
package com.iab.omid.library.bluexadai;

public final class ScriptInjector {
    private ScriptInjector() {
    }

    public static String injectScriptContentIntoHtml(String script, String html) {
        String tag = "<script type=\"text/javascript\">" + script + "</script>";
        int head = html.indexOf("<head>");
        if (head >= 0) {
            return html.substring(0, head + 6) + tag + html.substring(head + 6);
        }
        return tag + html;
    }
}
