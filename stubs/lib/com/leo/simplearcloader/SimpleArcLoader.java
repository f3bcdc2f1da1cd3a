// Stand-in for the SimpleArcLoader library: holds the loader style constants.
package com.leo.simplearcloader;

public class SimpleArcLoader {
    public enum STYLE { COMPLETE_ARC }
}
