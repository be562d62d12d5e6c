/*
 * A dialog that shows sixteen colour circles in rows of four. Tapping a circle writes its hex
 * string into the EditText given to the constructor, then closes the dialog. Each circle's size is
 * a fifth of the screen's shorter side.
 */
package com.valtaren.weeky;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SelectorColor extends Dialog {

    Activity act;
    int diametro;
    int width;
    int height;
    EditText padre;

    /**
     * Each string is used both by Color.parseColor and as the text written back to padre.
     */
    String[] colores = new String[]{
            "#FFFF8C00",
            "#FFFF4500",
            "#FFFF0000",
            "#FF990000",
            "#FF80FF00",
            "#FF00FF00",
            "#FF009900",
            "#FF006600",
            "#FF33FFFF",
            "#FF009999",
            "#FF0080FF",
            "#FF0000FF",
            "#FF9933FF",
            "#FF6600CC",
            "#FF990099",
            "#FF660033"
    };

    public SelectorColor(Activity activity, EditText destino) {
        super(activity);
        act = activity;
        padre = destino;

    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selector_colores);

        Point size = new Point();
        WindowManager w = act.getWindowManager();

        // getSize exists only from API 13, so older devices read the width and height from Display
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            w.getDefaultDisplay().getSize(size);
            width = size.x;
            height = size.y;
        } else {
            Display d = w.getDefaultDisplay();
            width = d.getWidth();
            height = d.getHeight();
        }


        // Example: a 1080x1920 screen gives circles 216 pixels across.
        if (width < height)
            diametro = width / 5;
        else diametro = height / 5;


        LinearLayout idMadre = (LinearLayout) findViewById(R.id.idMadre);


        for (int i = 0; i < colores.length; i++) {
            View circulo = crearCirculo(idMadre, colores[i], diametro);
            // The tag carries the colour string so the shared click code can read it back.
            circulo.setTag(colores[i]);

            circulo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    padre.setText("" + v.getTag().toString());
                    dismiss();
                }
            });

            // Four circles per row
            LinearLayout child = (LinearLayout) idMadre.getChildAt(i / 4);
            child.addView(circulo);
        }


    }//onCreate

    View crearCirculo(LinearLayout parent, String color, int diametro) {
        View circulo = getLayoutInflater().inflate(R.layout.button1, parent, false);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(diametro, diametro);
        params.setMargins(5, 5, 5, 5);


        //Gradients
        int[] grad1 = {Color.parseColor(color), Color.parseColor(color)};
        // Both gradient stops are the same colour, so the fill is solid.
        GradientDrawable exp1 = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, grad1);

        // A corner radius of half the side turns the square into a circle.
        exp1.setCornerRadius(diametro / 2);

        circulo.setLayoutParams(params);


        // setBackground exists only from API 16.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            circulo.setBackgroundDrawable(exp1);
        else circulo.setBackground(exp1);
        return circulo;
    }//crearCirculo


}//Selector color
