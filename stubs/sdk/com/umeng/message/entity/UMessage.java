// Stand-in for the Umeng push SDK's message entity: only the fields the app reads
// (JojoApplication's message and click handlers). A test fills them in itself.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
    public String title;
    public String text;
    public String ticker;
    public Map<String, String> extra;
}
