/* Stand-in for the progress-button library (not served by any registry): a plain Button. */
package cn.xm.weidongjian.progressbuttonlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ProgressButton extends Button {

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
