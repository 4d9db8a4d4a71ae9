/*
 * Shows a focusable drop-down popup of three colour buttons and passes the chosen colour as an
 * index to a ColorInterface callback, closing itself after any click. The constructor inflates the
 * layout, sizes the window to its content and wires all three buttons to one shared listener, so
 * show can be called right after construction.
 */
package me.zenrinor.drawkline.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import me.zenrinor.drawkline.R;

public class ColorPopupwindow extends PopupWindow {

    private Context context;
    private ColorInterface colorInterface;
    private Button btn_blue;
    private Button btn_red;
    private Button btn_yellow;

    public ColorPopupwindow(Context context, ColorInterface colorInterface) {

        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_popup_colors, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(null);
        this.colorInterface = colorInterface;
        // The colour buttons are found by the ids btn_circle, btn_rectangle and btn_arrow in
        // view_popup_colors, which here mean red, yellow and blue.
        btn_red = (Button) view.findViewById(R.id.btn_circle);
        btn_yellow = (Button) view.findViewById(R.id.btn_rectangle);
        btn_blue = (Button) view.findViewById(R.id.btn_arrow);
        btn_red.setOnClickListener(onClickListener);
        btn_blue.setOnClickListener(onClickListener);
        btn_yellow.setOnClickListener(onClickListener);
        setAnimationStyle(R.style.left_popup_anim);
    }


    public void show(View view) {
        // Places the popup below the anchor's left edge, then lifts it by 144 dp; at density 2.0
        // that is an offset of -288 px.
        showAsDropDown(view, 0, -Dp2Px(context, 144f));
    }

    public int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 1.75 gives 17.5
        // + 0.5 = 18.
        return (int) (dp * scale + 0.5f);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (colorInterface != null) {
                // Sends 0 for red, 1 for yellow and 2 for blue. Views other than these
                // three send nothing.
                if(v.equals(btn_red)){
                    colorInterface.onrefresh(0);
                }else if(v.equals(btn_yellow)){
                    colorInterface.onrefresh(1);
                }else if(v.equals(btn_blue)){
                    colorInterface.onrefresh(2);
                }
            }
            // Dismisses on every click, even when no callback is set.
            dismiss();
        }
    };

    public interface ColorInterface{
        void  onrefresh(int index);
    }
}
