// Stand-in for the SimpleArcLoader library: the loader's style and text.
package com.leo.simplearcloader;

import android.content.Context;

public class ArcConfiguration {
    SimpleArcLoader.STYLE style = SimpleArcLoader.STYLE.COMPLETE_ARC;
    String text = "Loading..";

    public ArcConfiguration(Context context) {
    }

    public void setLoaderStyle(SimpleArcLoader.STYLE style) {
        this.style = style;
    }

    public void setText(String text) {
        this.text = text;
    }
}
