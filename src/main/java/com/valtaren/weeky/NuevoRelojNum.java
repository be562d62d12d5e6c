/*
 * A dialog keypad that takes a start time or a duration as up to four digits. Each new digit
 * enters at the right and pushes the earlier ones left, like a microwave keypad. The four cifra
 * fields and numCifras hold that shared state. introducirNumero and borrarNumero act as inverses,
 * each switching on the count held before the change. The enable and disable helpers leave only
 * the keys that can still lead to an acceptable value. On accept, the host activity gets the
 * digits as "HH:MM" through RelojListener.
 */
package com.valtaren.weeky;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class NuevoRelojNum extends Dialog {

    /**
     * These TextViews act as the accept and cancel buttons. Accept stays disabled until the digits
     * form an acceptable value.
     */
    TextView btnAceptar;
    TextView btnCancelar;
    /**
     * In these displays, "-" marks a digit position that is still open, and "--" means nothing has
     * been typed yet.
     */
    TextView idHora;
    TextView idMinuto;
    Button btn0;
    Button btn1;
    Button btn2;
    Button btn3;
    Button btn4;
    Button btn5;
    Button btn6;
    Button btn7;
    Button btn8;
    Button btn9;
    /**
     * btn30 and btn00 enter two digits at once, as two introducirNumero calls in order.
     */
    Button btn30;
    Button btn00;
    ImageButton btnBorrar;

    /**
     * The accept handler casts this to RelojListener, so an activity that does not implement it
     * throws ClassCastException on accept.
     */
    Activity act;

    /**
     * Two-digit values rebuilt from the cifras after a change and used for the range checks.
     */
    int hora;
    int minuto;
    /**
     * Digits typed so far. introducirNumero handles the counts 0 to 3 and borrarNumero handles 1
     * to 4.
     */
    int numCifras = 0;

    /**
     * Digits by position from the right: cifra1 is minute units, cifra2 minute tens, cifra3 hour
     * units and cifra4 hour tens. Deleting shifts them back right and zeroes the top digit.
     */
    int cifra1 = 0;
    int cifra2 = 0;
    int cifra3 = 0;
    int cifra4 = 0;
    int ampm;

    // 0 = relojinicio, 1 = relojduracion
    int modo;


    /**
     * Any tipo other than 0 takes the duration branches of the key logic.
     */
    public NuevoRelojNum(Activity activity, int tipo) {
        super(activity);

        this.modo = tipo;
        this.act = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reloj_numerico);

        btnAceptar = (TextView) findViewById(R.id.btnAceptar);
        btnCancelar = (TextView) findViewById(R.id.btnCancelar);
        idHora = (TextView) findViewById(R.id.idHora);
        idMinuto = (TextView) findViewById(R.id.idMinuto);

        idHora.setText("--");
        idMinuto.setText("--");

        btn0 = (Button) findViewById(R.id.btn0);
        btn1 = (Button) findViewById(R.id.btn1);
        btn2 = (Button) findViewById(R.id.btn2);
        btn3 = (Button) findViewById(R.id.btn3);
        btn4 = (Button) findViewById(R.id.btn4);
        btn5 = (Button) findViewById(R.id.btn5);
        btn6 = (Button) findViewById(R.id.btn6);
        btn7 = (Button) findViewById(R.id.btn7);
        btn8 = (Button) findViewById(R.id.btn8);
        btn9 = (Button) findViewById(R.id.btn9);
        btn30 = (Button) findViewById(R.id.btn30);
        btn00 = (Button) findViewById(R.id.btn00);
        btnBorrar = (ImageButton) findViewById(R.id.btnBorrar);

        // In start mode, 00 and 30 stay off until a first digit is typed; introducirNumero's first
        // case turns them on.
        if (modo == 0) {
            btn00.setEnabled(false);
            btn30.setEnabled(false);
        }

        // Delete and accept have nothing to act on yet.
        btnBorrar.setEnabled(false);
        btnAceptar.setEnabled(false);

        // Maps the pressed button id to digits. For 00 and 30 the two calls run in order, so the 3
        // lands as tens and the 0 as units: typing 9 then 30 leaves 9,3,0, which reads as 9:30.
        View.OnClickListener click = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.btn0) {
                    introducirNumero(0);
                } else if (id == R.id.btn1) {
                    introducirNumero(1);
                } else if (id == R.id.btn2) {
                    introducirNumero(2);
                } else if (id == R.id.btn3) {
                    introducirNumero(3);
                } else if (id == R.id.btn4) {
                    introducirNumero(4);
                } else if (id == R.id.btn5) {
                    introducirNumero(5);
                } else if (id == R.id.btn6) {
                    introducirNumero(6);
                } else if (id == R.id.btn7) {
                    introducirNumero(7);
                } else if (id == R.id.btn8) {
                    introducirNumero(8);
                } else if (id == R.id.btn9) {
                    introducirNumero(9);
                } else if (id == R.id.btn00) {
                    introducirNumero(0);
                    introducirNumero(0);
                } else if (id == R.id.btn30) {
                    introducirNumero(3);
                    introducirNumero(0);
                } else if (id == R.id.btnBorrar) {
                    borrarNumero();
                }
            }
        };

        btn0.setOnClickListener(click);
        btn1.setOnClickListener(click);
        btn2.setOnClickListener(click);
        btn3.setOnClickListener(click);
        btn4.setOnClickListener(click);
        btn5.setOnClickListener(click);
        btn6.setOnClickListener(click);
        btn7.setOnClickListener(click);
        btn8.setOnClickListener(click);
        btn9.setOnClickListener(click);
        btn00.setOnClickListener(click);
        btn30.setOnClickListener(click);
        btnBorrar.setOnClickListener(click);

        btnAceptar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unused high positions are still 0, so leading zeros appear: three digits 9,3,0
                // leave cifra4 at 0 and give "09:30".
                if (modo == 0) {
                    RelojListener ml = (RelojListener) act;
                    ml.setInicial("" + cifra4 + cifra3 + ":" + cifra2 + cifra1);
                }
                if (modo == 1) {
                    RelojListener ml = (RelojListener) act;
                    ml.setDuracion("" + cifra4 + cifra3 + ":" + cifra2 + cifra1);
                }

                dismiss();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    } // onCreate

    /**
     * Joins the decimal text of both numbers and parses the result, so concatenar(2,5) is 25 and
     * concatenar(0,7) is 7. For single digits this equals x*10+y.
     */
    int concatenar(int x, int y) {
        int resultado = Integer.valueOf(String.valueOf(x) + String.valueOf(y));
        return resultado;
    }

    /**
     * Appends numero as the new rightmost digit and updates both displays. It then counts the
     * digit in numCifras after the switch.
     */
    void introducirNumero(int numero) {

        if (modo == 0) {


            // Start mode keeps the hour at 0-23 and the minute tens at 0-5 by turning off keys
            // that could break these limits.
            switch (numCifras) {
                case 0:
                    btnBorrar.setEnabled(true);

                    cifra1 = numero;
                    idMinuto.setText("-" + numero);
                    // One digit followed by 00 or 30 gives H:00 or H:30.
                    enableEsp();
                    // A first digit of 3-9 can only be a one-digit hour, so the next digit is the
                    // minute tens and must be 0-5. After a 2 the next digit is either an hour unit
                    // (20-23) or a minute ten (2:4X, 2:5X), so 0-5 fits both readings.
                    if (numero > 2) {
                        disable6();
                        idHora.setText("-");
                    }//if
                    if (numero == 2) {
                        disable6();
                    }
                    break;
                case 1:
                    cifra2 = cifra1;
                    cifra1 = numero;
                    minuto = concatenar(cifra2, cifra1);
                    idMinuto.setText("" + cifra2 + "" + cifra1);
                    // A two-digit value above 23 cannot be an hour. The entry must then be H:MM,
                    // and 00 or 30 would make a four-digit hour above 23. Example: 2,5 gives 25,
                    // which only allows 2:5X.
                    if (minuto > 23) {
                        disableEsp();
                        idHora.setText("-");
                    }//if
                    // The third digit would become the minute units, where 6-9 are valid.
                    enable6();
                    break;
                case 2:
                    cifra3 = cifra2;
                    cifra2 = cifra1;
                    cifra1 = numero;
                    minuto = concatenar(cifra2, cifra1);
                    idMinuto.setText("" + cifra2 + "" + cifra1);

                    // A fourth digit would move cifra3 and cifra2 into the hour and cifra1 into
                    // the minute tens. If that hour would exceed 23 or the tens exceed 5, no
                    // fourth digit fits. All digits then go off and the hour shows cifra3 alone.
                    // Example: 2,4,5 has cifra3=2 and cifra2=4, so the result stays 2:45.
                    if ((cifra3 > 2) || ((cifra3 == 2) && (cifra2 > 3)) || (cifra1 > 5)) {
                        disableAll();
                        idHora.setText("" + cifra3);

                    } else idHora.setText("-" + cifra3);

                    // Two more digits would exceed four.
                    disableEsp();
                    // Three digits form a complete H:MM start time when the minute tens is 0-5, so
                    // it can be accepted.
                    btnAceptar.setEnabled(cifra2 < 6);


                    break;
                case 3:
                    cifra4 = cifra3;
                    cifra3 = cifra2;
                    cifra2 = cifra1;
                    cifra1 = numero;
                    minuto = concatenar(cifra2, cifra1);
                    hora = concatenar(cifra4, cifra3);
                    idMinuto.setText("" + cifra2 + "" + cifra1);
                    idHora.setText("" + cifra4 + "" + cifra3);
                    // The range checks on the earlier digits leave the hour and the minute tens in
                    // range by now, so the entry is complete.
                    disableAll();
                    btnAceptar.setEnabled(true);

                    break;
            }//switch
        } else {

            // Durations have no hour cap. Accept lights once the value is nonzero. Appending a
            // digit to a nonzero value keeps it nonzero, so no branch here turns accept off.
            switch (numCifras) {
                case 0:
                    btnBorrar.setEnabled(true);

                    cifra1 = numero;
                    if (numero > 0)
                        btnAceptar.setEnabled(true);
                    idMinuto.setText("-" + numero);
                    break;
                case 1:
                    cifra2 = cifra1;
                    cifra1 = numero;
                    minuto = concatenar(cifra2, cifra1);
                    if (minuto > 0)
                        btnAceptar.setEnabled(true);
                    idMinuto.setText("" + cifra2 + "" + cifra1);
                    break;
                case 2:
                    cifra3 = cifra2;
                    cifra2 = cifra1;
                    cifra1 = numero;
                    minuto = concatenar(cifra2, cifra1);
                    if (minuto > 0 || cifra3 > 0) {
                        btnAceptar.setEnabled(true);
                    }

                    idMinuto.setText("" + cifra2 + "" + cifra1);
                    idHora.setText("-" + cifra3);


                    // At three digits, 00 or 30 would exceed four.
                    disableEsp();
                    break;
                case 3:
                    cifra4 = cifra3;
                    cifra3 = cifra2;
                    cifra2 = cifra1;
                    cifra1 = numero;
                    minuto = concatenar(cifra2, cifra1);
                    hora = concatenar(cifra4, cifra3);
                    if (minuto > 0 || hora > 0) {
                        btnAceptar.setEnabled(true);
                    }
                    idMinuto.setText("" + cifra2 + "" + cifra1);
                    idHora.setText("" + cifra4 + "" + cifra3);
                    disableAll();

                    break;
            }//switch


        }//else


        // Incremented after the switch, so the switch saw the count before this digit; 00 and 30
        // pass here twice.
        numCifras++;
    }//introducirNumero

    /**
     * Removes the rightmost digit by shifting the others right and zeroing the top one, switching
     * on the count before deletion. It re-derives the key states for the shorter entry, then
     * decrements numCifras.
     */
    void borrarNumero() {

        if (modo == 0) {

            switch (numCifras) {
                // Back to empty, with key states as onCreate leaves them in start mode. Accept is
                // already off, because start mode only lights it from three digits.
                case 1:
                    cifra1 = 0;
                    idMinuto.setText("--");
                    idHora.setText("--");
                    btnBorrar.setEnabled(false);
                    disableEsp();
                    enableAll();

                    break;
                case 2:
                    cifra1 = cifra2;
                    cifra2 = 0;
                    idMinuto.setText("-" + cifra1);


                    enableAll();
                    enableEsp();

                    // Repeats the first-digit rule from introducirNumero.
                    if (cifra1 >= 2)
                        disable6();

                    break;

                case 3:
                    cifra1 = cifra2;
                    cifra2 = cifra3;
                    cifra3 = 0;
                    minuto = concatenar(cifra2, cifra1);
                    idMinuto.setText("" + cifra2 + "" + cifra1);
                    enableAll();
                    // Same test as for the second typed digit: above 23 the pair cannot be an
                    // hour.
                    if (minuto > 23) {
                        idHora.setText("-");
                        disableEsp();
                    } else {
                        idHora.setText("--");
                        enableEsp();
                    }

                    // Two digits are never accepted in start mode.
                    btnAceptar.setEnabled(false);
                    break;
                case 4:
                    cifra1 = cifra2;
                    cifra2 = cifra3;
                    cifra3 = cifra4;
                    cifra4 = 0;
                    minuto = concatenar(cifra2, cifra1);
                    idMinuto.setText("" + cifra2 + "" + cifra1);
                    idHora.setText("-" + cifra3);
                    enableAll();
                    // Three digits are acceptable when the minute tens is 0-5.
                    btnAceptar.setEnabled(cifra2 < 6);


                    break;
            }//switch


        } else {

            switch (numCifras) {
                case 1:
                    cifra1 = 0;
                    idMinuto.setText("--");
                    idHora.setText("--");
                    btnBorrar.setEnabled(false);
                    btnAceptar.setEnabled(false);

                    break;
                case 2:
                    cifra1 = cifra2;
                    cifra2 = 0;
                    // Example: 0 then 5 typed, then one deletion leaves 0, so accept goes off.
                    if (cifra1 == 0)
                        btnAceptar.setEnabled(false);
                    idMinuto.setText("-" + cifra1);


                    break;

                case 3:
                    cifra1 = cifra2;
                    cifra2 = cifra3;
                    cifra3 = 0;
                    minuto = concatenar(cifra2, cifra1);
                    if (minuto == 0)
                        btnAceptar.setEnabled(false);

                    idMinuto.setText("" + cifra2 + "" + cifra1);
                    idHora.setText("--");
                    // At two digits, 00 and 30 fit again.
                    enableEsp();
                    break;
                case 4:
                    cifra1 = cifra2;
                    cifra2 = cifra3;
                    cifra3 = cifra4;
                    cifra4 = 0;
                    minuto = concatenar(cifra2, cifra1);
                    // Three digits stay acceptable if either the minutes or the single hour digit
                    // is nonzero.
                    if (minuto == 0 && cifra3 == 0)
                        btnAceptar.setEnabled(false);

                    idMinuto.setText("" + cifra2 + "" + cifra1);
                    idHora.setText("-" + cifra3);
                    enableAll();
                    break;
            }//switch

        }//else

        // The switches handle counts 1 to 4; delete is disabled at 0.
        numCifras--;
    }//borrarNumero

    /**
     * These helpers toggle key groups: 6-9, the two two-digit keys, and all ten digits. The
     * all-digit helpers leave 00 and 30 untouched, so callers toggle those separately.
     */
    void disable6() {
        btn6.setEnabled(false);
        btn7.setEnabled(false);
        btn8.setEnabled(false);
        btn9.setEnabled(false);
    }

    void disableEsp() {
        btn30.setEnabled(false);
        btn00.setEnabled(false);
    }

    void disableAll() {
        disable6();
        btn5.setEnabled(false);
        btn4.setEnabled(false);
        btn3.setEnabled(false);
        btn2.setEnabled(false);
        btn1.setEnabled(false);
        btn0.setEnabled(false);
    }

    void enable6() {
        btn6.setEnabled(true);
        btn7.setEnabled(true);
        btn8.setEnabled(true);
        btn9.setEnabled(true);
    }

    void enableEsp() {
        btn00.setEnabled(true);
        btn30.setEnabled(true);
    }

    void enableAll() {
        enable6();
        btn5.setEnabled(true);
        btn4.setEnabled(true);
        btn3.setEnabled(true);
        btn2.setEnabled(true);
        btn1.setEnabled(true);
        btn0.setEnabled(true);
    }


}//NuevoRelojNum
