/* Stand-in for the Xiaomi push SDK (not served by any registry): a pushed message. */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String content;
    private final String title;
    private final String description;

    public MiPushMessage(String content, String title, String description) {
        this.content = content;
        this.title = title;
        this.description = description;
    }

    @Override
    public String toString() {
        return "title={" + title + "}, description={" + description + "}, content={" + content + "}";
    }
}
