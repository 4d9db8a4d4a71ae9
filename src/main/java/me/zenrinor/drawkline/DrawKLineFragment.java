/*
 * Drives the annotation screen. It inflates the toolbar and DrawView, wires each button to a
 * DrawView action, and maps choices from the shape and colour popups onto both the DrawView and
 * the button backgrounds. A background bitmap may arrive before the view exists; it is held in
 * background and converted to RGB_565 once the view is created. A floating EditText in rl_main
 * counts as a pending text entry and is removed before most actions and on back.
 */
package me.zenrinor.drawkline;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import me.zenrinor.drawkline.view.ColorPopupwindow;
import me.zenrinor.drawkline.view.DrawView;
import me.zenrinor.drawkline.view.ShapePopupwindow;

public class DrawKLineFragment extends Fragment implements DrawView.OnDrawListener {
    private LinearLayout ll_background;
    private DrawView drawView;

    private Button btn_shape;
    private ShapePopupwindow shapePopupwindow;
    /**
     * The popup's mode goes straight to setNowShapeMode, so the popup must use the same 1 to 3
     * numbering.
     */
    private ShapePopupwindow.ShapeInterface shapeInterface = new ShapePopupwindow.ShapeInterface() {
        @Override
        public void onrefresh(int mode) {
            setNowShapeMode(mode);
        }
    };

    private Button btn_color;
    private ColorPopupwindow colorPopupwindow;
    /**
     * The popup's index goes to setColor, which recognises only 0, 1 and 2.
     */
    private ColorPopupwindow.ColorInterface colorInterface = new ColorPopupwindow.ColorInterface() {
        @Override
        public void onrefresh(int index) {
            setColor(index);
        }
    };

    /**
     * Holds the pending bitmap until the view exists, then the RGB_565 copy; onDestroy recycles
     * it.
     */
    private Bitmap background;

    /**
     * A null bitmap is ignored. Conversion runs now only when the fragment is attached and shown;
     * otherwise onViewCreated picks up the stored bitmap.
     */
    public void setBackgroundAndStartDraw(Bitmap bitmap) {
        if (bitmap != null) {
            background = bitmap;
            if (isAdded() && isVisible()) {
                scaleBitmapAndStart(background);
            }
        }
    }

    /**
     * Back is handled in three steps: an open text box is dropped first; failing that, if the
     * drawing has something to undo, a dialog asks before leaving; with nothing drawn the activity
     * closes at once.
     */
    public void onBackPressed() {
        //判断是否有输入框存在，若有则取消之，若无则判断画板中有无上一步可
        boolean isEditTextExist = false;
        View editText = null;
        RelativeLayout rl_main = (RelativeLayout) ll_background.findViewById(R.id.rl_main);
        // If several EditTexts exist, the last one found is the one removed.
        for (int i = 0; i < rl_main.getChildCount(); i++) {
            View view = rl_main.getChildAt(i);
            if (view instanceof EditText) {
                isEditTextExist = true;
                editText = view;
            }
        }

        if (isEditTextExist) {
            //the editText exist, then remove it.
            rl_main.removeView(editText);
        } else if (drawView.canClear()) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The positive button only closes the dialog and keeps the user drawing; the
                    // negative one finishes the activity.
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.dismiss();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            getActivity().finish();
                            break;
                    }
                }
            };
            AlertDialog dlg = new AlertDialog.Builder(getActivity())
                    .setMessage(getActivity().getString(R.string.back))
                    .setPositiveButton(getActivity().getString(R.string.back3), listener)
                    .setNegativeButton(getActivity().getString(R.string.back2), listener)
                    .create();
            dlg.show();
        } else {
            getActivity().finish();
        }
    }

    /**
     * 删除可能存在的EditText
     */
    private void removeEdittext() {
        // Same scan as in onBackPressed, without its fallback steps.
        boolean isEditTextExist = false;
        View editText = null;
        RelativeLayout rl_main = (RelativeLayout) ll_background.findViewById(R.id.rl_main);
        for (int i = 0; i < rl_main.getChildCount(); i++) {
            View view = rl_main.getChildAt(i);
            if (view instanceof EditText) {
                isEditTextExist = true;
                editText = view;
            }
        }
        if (isEditTextExist) {
            rl_main.removeView(editText);
        }
    }

    /**
     * Receives every key press the activity sees but takes no action.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
    }

    @SuppressWarnings("deprecation")
    private void scaleBitmapAndStart(final Bitmap bitmap) {
        //获取与手机有关的信息
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel and no alpha, half of ARGB_8888; for example, a 1080 ×
        // 1920 image drops from 8,294,400 to 4,147,200 bytes.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // The paint scale follows the screen's scaled density, so stroke sizes track density and
        // font scale.
        drawView.setPaintScale(dm.scaledDensity);

        //压缩图片
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Round-trips the image through lossless PNG so the decode step can apply options; PNG
        // ignores the quality value of 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap newBitmap = BitmapFactory.decodeStream(isBm, null, options);
        // The input bitmap is recycled here, so the caller's reference to it, such as the
        // activity's sourceBitmap, is unusable afterwards.
        bitmap.recycle();
        try {
            isBm.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        background = newBitmap;
        //设置画板背景
        ll_background.setBackgroundColor(getActivity().getResources().getColor(android.R.color.black));
        drawView.setBackgroundBitmap(background);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_main, container, false);
        ll_background = (LinearLayout) view.findViewById(R.id.ll_background);

        //DrawView
        drawView = (DrawView) view.findViewById(R.id.drawView);
        // DrawView's draw callbacks arrive in onDraw below.
        drawView.setOnDrawListener(this);

        //Exit
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        //Shape
        btn_shape = (Button) view.findViewById(R.id.btn_shape);
        btn_shape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text box before the shape popup opens keeps an unfinished entry
                // from surviving a mode change.
                removeEdittext();
                chooseShape();
            }
        });

        Button btn_back = (Button) view.findViewById(R.id.btn_back);

        //Text
        Button btn_text = (Button) view.findViewById(R.id.btn_text);
        btn_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeEdittext();
                // Mode 4 is the number TextDraw reports from getId, the text kind alongside shapes
                // 1 to 3.
                drawView.setNowType(4);
            }
        });

        //Share
        Button btn_share = (Button) view.findViewById(R.id.btn_share);

        //Back
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo runs only when canClear reports something to undo; otherwise the tap does
                // nothing.
                if (drawView.canClear()) {
                    removeEdittext();
                    drawView.back();
                }
            }
        });

        //Share
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeEdittext();
                drawView.share();
            }
        });

        //Save
        Button btn_save = (Button) view.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeEdittext();
                save();
            }
        });

        //Color
        btn_color = (Button) view.findViewById(R.id.btn_color);
        btn_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other buttons, choosing a colour leaves any open text box in place.
                chooseColor();
            }
        });

        //初始化形状 和 颜色,为了使按钮背景和当前drawview内使用的形状一致
        setNowShapeMode(1);
        setColor(2);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Covers the case where setBackgroundAndStartDraw ran before the view existed, as
        // DrawActivity does.
        if (background != null) {
            scaleBitmapAndStart(background);
        }
    }

    @Override
    public void onDestroy() {
        if (background != null && !background.isRecycled()) {
            background.recycle();
            background = null;
        }
        super.onDestroy();
    }

    /**
     * DrawView callback; no action is taken.
     */
    @Override
    public void onDraw() {

    }

    /**
     * save
     */
    private void save() {
        // The file name is the current time in milliseconds plus .jpg, so two saves a millisecond
        // apart get distinct names; the screen closes right after.
        drawView.saveToFile(System.currentTimeMillis() + ".jpg");
        getActivity().finish();
    }

    /**
     * 设置形状
     *
     * @param mode 1箭头 2矩形 3圆形
     */
    private void setNowShapeMode(int mode) {
        // DrawView gets the mode first; the switch only changes the button icon, and an unknown
        // mode leaves the old icon.
        drawView.setNowType(mode);
        switch (mode) {
            case 1:
                btn_shape.setBackgroundResource(R.drawable.btn_arrow);
                break;

            case 2:
                btn_shape.setBackgroundResource(R.drawable.btn_rectangle);
                break;

            case 3:
                btn_shape.setBackgroundResource(R.drawable.btn_round);
                break;

            default:
                break;
        }
    }

    /**
     * 显示形状选择
     */
    private void chooseShape() {
        // Each popup is built once on first use and reused for every later tap.
        if (shapePopupwindow == null) {
            shapePopupwindow = new ShapePopupwindow(getActivity(), shapeInterface);
        }
        shapePopupwindow.show(btn_shape);
    }

    /**
     * 设置颜色
     *
     * @param index 颜色下标 0红 1黄 2蓝
     */
    private void setColor(int index) {
        // White is the fallback: an index outside 0 to 2 still sets the DrawView colour to white
        // but leaves the button background unchanged.
        int color = Color.parseColor("#ffffff");
        if (index == 0) {
            color = Color.parseColor("#ef8892");
            btn_color.setBackgroundResource(R.drawable.btn_red);
        } else if (index == 1) {
            color = Color.parseColor("#efe788");
            btn_color.setBackgroundResource(R.drawable.btn_yellow);
        } else if (index == 2) {
            color = Color.parseColor("#3bb6fc");
            btn_color.setBackgroundResource(R.drawable.btn_blue);
        }
        drawView.setColor(color);
    }

    /**
     * 选择颜色
     */
    private void chooseColor() {
        if (colorPopupwindow == null) {
            colorPopupwindow = new ColorPopupwindow(getActivity(), colorInterface);
        }
        colorPopupwindow.show(btn_color);
    }
}
