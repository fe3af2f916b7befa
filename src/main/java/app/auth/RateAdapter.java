/*
 * Supplies one TextView per entry of PlayerActivity.RATE_ITEMS, where each entry is a Pair of a
 * numeric rate and its label, and marks the entry matching currentRate in green with a check mark.
 */
package app.auth;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnerel.movie.PlayerActivity;

import kotlin.Pair;

/** 倍速列表 Adapter。 */
public final class RateAdapter extends BaseAdapter {
    public final PlayerActivity activity;
    public final float currentRate;
    public final float density;

    public RateAdapter(PlayerActivity activity, float currentRate, float density) {
        this.activity = activity;
        this.currentRate = currentRate;
        this.density = density;
    }
    @Override public int getCount() { return PlayerActivity.RATE_ITEMS.size(); }
    @Override public Object getItem(int position) { return PlayerActivity.RATE_ITEMS.get(position); }
    @Override public long getItemId(int position) { return position; }

    @Override
    // 圆角半透明项；当前倍速高亮+对勾
    public View getView(int position, View convertView, ViewGroup parent) {
        Pair it = (Pair) PlayerActivity.RATE_ITEMS.get(position);
        final float value = ((Number) it.getFirst()).floatValue();
        final String label = (String) it.getSecond();

        // A recycled view is reused only if it is a TextView; background, size and padding are set
        // only on creation, while text and colour are reset on every call, so a recycled row never
        // keeps an old selection.
        TextView tv = (convertView instanceof TextView) ? (TextView) convertView : null;
        if (tv == null) {
            tv = new TextView(activity);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(15f);
            tv.setIncludeFontPadding(false);
            // A 40 dp minimum height, e.g. 80 px at density 2.0; the padding on the next line is
            // raw pixels, not scaled.
            tv.setMinHeight((int) (40 * density));
            tv.setPadding(4, 2, 4, 2);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0x14FFFFFF);
            bg.setCornerRadius(8 * density);
            tv.setBackground(bg);
        }
        // The tolerance avoids exact float equality between the item rate and currentRate.
        boolean selected = Math.abs(value - currentRate) < 0.01f;
        tv.setText(selected ? (label + " ✓") : label);
        tv.setTextColor(selected ? 0xFF3DDC97 : 0xFFFFFFFF);
        return tv;
    }
}
