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
    private Button btn_arrow;
    private Button btn_circle;
    private Button btn_rectangle;

    public ColorPopupwindow(Context context, ColorInterface colorInterface) {

        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_popup_colors, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(null);
        this.colorInterface = colorInterface;
        btn_circle = (Button) view.findViewById(R.id.btn_circle);
        btn_rectangle = (Button) view.findViewById(R.id.btn_rectangle);
        btn_arrow = (Button) view.findViewById(R.id.btn_arrow);
        btn_circle.setOnClickListener(onClickListener);
        btn_arrow.setOnClickListener(onClickListener);
        btn_rectangle.setOnClickListener(onClickListener);
        setAnimationStyle(R.style.left_popup_anim);
    }


    public void show(View view) {
        // Shifts the popup up from the anchor's bottom edge by 144dp. At density 2.0 that is
        // 288px.
        showAsDropDown(view, 0, -Dp2Px(context, 144f));
    }

    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel. For example, 144dp at
     * density 1.5 gives 216.5, which becomes 216.
     */
    public int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (colorInterface != null) {
                // Sends 0 for circle, 1 for rectangle and 2 for arrow. Views other than these
                // three send nothing.
                if(v.equals(btn_circle)){
                    colorInterface.onrefresh(0);
                }else if(v.equals(btn_rectangle)){
                    colorInterface.onrefresh(1);
                }else if(v.equals(btn_arrow)){
                    colorInterface.onrefresh(2);
                }
            }
            // Dismisses on every click, even when no listener was given.
            dismiss();
        }
    };

    public interface ColorInterface{
        void  onrefresh(int color);
    }
}
