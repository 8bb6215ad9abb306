/*
 * A dialog shows a b.c view whose size, colors, counts and timing all come from the fluent builder
 * a_2. show() builds the view once and reuses it on later calls. It then either starts a Timer
 * running k at the builder's rate (mode 200) or waits for a(float) to turn it (mode 201). The
 * dialog keeps a reference to its builder, so builder values are read when show() runs, not when
 * a() was called.
 */
package com.umeng.socialize.view.a;

import android.content.Context;
import android.graphics.Color;

import java.util.Timer;

public class i extends com.umeng.socialize.view.a.a_2 {

    int d = 0;
    com.umeng.socialize.view.a.b.c b;
    a_2 a;
    Timer c;

    private i(a_2 builder) {
        super(builder.a);
        this.a = builder;
        // The private constructor means instances only come from a_2.a().
        setOnDismissListener(new j(this));
    }

    @Override
    public void show() {
        if (b == null) {
            // The inherited a(Context) result is scaled by the ratio; for example, a result of 400
            // × 0.25 gives a view size of 100.
            int size  = (int) (a(a.a) * a.b);
            b = new com.umeng.socialize.view.a.b.c(a.a, size, a.c, a.e, a.d,
                    a.h, a.l, a.i, a.f, a.g, a.j, a.k);
        }

        setContentView(b);
        super.show();
        // mode 200 advances the spinner on a timer, m times per second
        if (a.o == 200) {
            // Period in milliseconds; the default 6.67 gives 1000 / 6.67 ≈ 149.9, truncated to
            // 149, which is used for both the first delay and the repeat.
            long time = (long) (1000 / a.m);
            c = new Timer();
            c.scheduleAtFixedRate(new k(this), time, time);
        }
    }


    // mode 201 turns the spinner by the given fraction of a full turn
    public void a(float num) {
        if (a.o == 201 && b != null) {
            // Converts a fraction of a turn to degrees; for example, 0.25 gives 90.
            b.a(num * 360);
        }
    }

    public static class a_2 {

        // ratio applied to the base size of the dialog
        private float b = 0.25f;
        private int c = Color.BLACK;
        private float d = 20f;
        private float e = 0.5f;
        private int f = Color.WHITE;
        private float g = 0.9f;
        private float h = 0.2f;
        private int i = 3;
        private int j = Color.WHITE;
        /**
         * Dividing by 1 leaves this at 0.9.
         */
        private float k = 0.9f / 1;
        private float l = 0.08f;
        // timer ticks per second
        private float m = 6.67f;
        int n = 100;
        // 200: timer-driven, 201: driven by i.a(float)
        private int o = 200;
        private Context a;

        public a_2(Context activity) {
            this.a = activity;
        }

        /**
         * Setters share names and are told apart by argument type, so a(0.3f) sets the ratio while
         * a(Color.RED) sets the color; an int literal picks the int overload.
         */
        public a_2 a(float ratio) {
            this.b = ratio;
            return this;
        }

        public a_2 a(int color) {
            this.c = color;
            return this;
        }

        public a_2 b(float startOffset) {
            this.e = startOffset;
            return this;
        }

        public a_2 c(float ringSize) {
            this.d = ringSize;
            return this;
        }

        public a_2 b(int color) {
            this.f = color;
            return this;
        }

        public a_2 d(float arcAlpha) {
            this.g = arcAlpha;
            return this;
        }

        public a_2 e(float gap) {
            this.h = gap;
            return this;
        }

        public a_2 c(int count) {
            this.i = count;
            return this;
        }

        public a_2 d(int color) {
            this.j = color;
            return this;
        }


        public a_2 f(float speedFactor) {
            this.k = speedFactor;
            return this;
        }


        public a_2 g(float strokeSize) {
            this.l = strokeSize;
            return this;
        }

        public a_2 h(float speed) {
            this.m = speed;
            return this;
        }

        public a_2 e(int duration) {
            this.n = duration;
            return this;
        }


        public a_2 f(int type) {
            this.o = type;
            return this;
        }


        /**
         * The builder is stored in the dialog, so setter calls made on it after a() still affect
         * show().
         */
        public i a() {
            return new i(this);
        }

    }


}
