package ru.alleno.SQLiteDBI;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int icon=0x7f020106;
    }
    public static final class string {
        public static final int app_name=0x7f0700d3;
    }
}
