/*
 * Shows a flashlight screen in one of three modes, chosen by setColor or restored from saved
 * state: a notice layout for TO_TELEPHONO, a dark layout whose tap drives screen brightness for
 * MONOCHROMATIC, and a themed layout that listens for broadcasts otherwise. Taps on the led image
 * and TOGGLR_INTENT broadcasts both go through prepAnimations and then runAnimations, which expand
 * or collapse the glow and background images, and then update MFX_STATUS. Theme images come from
 * three parallel ten-entry arrays indexed by a value kept in default shared preferences. setColor
 * must run before the view is created for a mode to take effect.
 */
package com.dalnenix.flashlite;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

public class Superb extends Fragment {

    ImageView back, led, lumma, hint, shader;
    public final static String BB = "com.dalnenix.flashlite.bb";
    /**
     * Mode codes kept in toColor; COLOROMETRIC and MONOCHROMATIC are also stored as the led
     * image's tag, which the click listener reads back.
     */
    public static final int MONOCHROMATIC = -1, TO_TELEPHONO = -2, COLOROMETRIC = 0;
    /**
     * Static, so the torch state is shared by every instance and outlives a recreated view; true
     * means the expanded, lit state is showing.
     */
    public static boolean MFX_STATUS=false;
    private final String TURN_OFF="c.ez.flx.turnOff",TURN_ON="c.ez.flx.turnOn";
    private static final int FADE_IN_TIME = 600;
    /**
     * MFW_STATUS tracks the screen-light toggle per instance; while changeColor is false,
     * onCreateView takes the default branch and colorize is not called.
     */
    boolean MFW_STATUS=false, changeColor=false;
    /**
     * Starts at MONOCHROMATIC (-1) even before setColor, so themos does nothing until toColor is
     * set to another code.
     */
    int toColor=MONOCHROMATIC;

    public static final String COLOROMETRIC_INTENT= "c.ez.flx.colorometric";
    public static final String COLOROMETRIC_DATR= "c.ez.flx.color";
    public static final String COLOROMETRIC_INDEX="com.dalnenix.flashlite.colorometricIndex";
    public static final String LUMINOUS_STATE = "c.ez.flx.torchState";
    public static final String TOGGLR_INTENT="c.ez.flx.toggleS";
    ObjectAnimator lummaX,lummaY,lummaR,scaleBX, scaleBY;
    ObjectAnimator lummaA,  shaderAlpha;

    /**
     * Only records the mode; the layout is chosen from it in onCreateView, so a later call changes
     * the layout only when the view is rebuilt.
     */
    public void setColor(int oneOrTwo,int colVal){
        changeColor=true;
        toColor=colVal;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState ){
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // Restores the mode saved by onSaveInstanceState so a recreated fragment picks the same
        // layout.
        if (savedInstanceState != null && savedInstanceState.containsKey(COLOROMETRIC_DATR))
            setColor(0, savedInstanceState.getInt(COLOROMETRIC_DATR));
        // No image views are looked up in this branch, which is why the led listener below is
        // skipped for TO_TELEPHONO.
        if (changeColor&&toColor==TO_TELEPHONO){
            rootView =inflater.inflate(R.layout.open_on_device,container,false);
            TextView tvS = (TextView) rootView.findViewById(R.id.textosExitos);
            // The font is loaded from the app assets again on each view creation.
            Typeface tfS = Typeface.createFromAsset(getResources().getAssets(), "myfont.ttf");
            tvS.setTypeface(tfS);


        }else if (changeColor&&toColor==MONOCHROMATIC){
            // Same views as the default branch, but no receivers are registered and no stored
            // theme is applied; colorize then swaps in the dark images.
            rootView =inflater.inflate(R.layout.superb,container,false);
            lumma = (ImageView) rootView.findViewById(R.id.lumma);
            back = (ImageView) rootView.findViewById(R.id.back);
            hint = (ImageView) rootView.findViewById(R.id.hint);
            led = (ImageView) rootView.findViewById(R.id.led);
            shader = (ImageView) rootView.findViewById(R.id.shader);
        }else {
            // Registered before the view exists; onDestroyView unregisters under the same mode
            // test, so the two conditions must stay in step.
            getActivity().registerReceiver(mStateReceiver, new IntentFilter(COLOROMETRIC_INTENT));
            getActivity().registerReceiver(mStateReceiver, new IntentFilter(TOGGLR_INTENT));
            rootView =inflater.inflate(R.layout.superb,container,false);
            lumma = (ImageView) rootView.findViewById(R.id.lumma);
            back = (ImageView) rootView.findViewById(R.id.back);
            hint = (ImageView) rootView.findViewById(R.id.hint);
            led = (ImageView) rootView.findViewById(R.id.led);
            shader = (ImageView) rootView.findViewById(R.id.shader);
            SharedPreferences colorSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            // Applies the stored theme index, 0 when none has been saved.
            themos(colorSharedPreferences.getInt(COLOROMETRIC_INDEX,0));}
        // Runs after the views are found; for TO_TELEPHONO colorize matches neither code and
        // leaves the notice layout untouched.
        if (changeColor) {
            colorize(toColor);
        }
        // The two tag values come from colorize: COLOROMETRIC toggles the torch, and MONOCHROMATIC
        // turns the screen itself into the light.
        if (toColor!=TO_TELEPHONO)
        led.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current status chooses the direction: false expands and sends toggle value
                // 1, true collapses and sends 0, and the flag then flips.
                if (((Integer) v.getTag()) == COLOROMETRIC) {
                    prepAnimations(MFX_STATUS);
                    runAnimations(MFX_STATUS);
                    toggleTorch(MFX_STATUS);
                    MFX_STATUS=!MFX_STATUS;
                }
                if(((Integer) v.getTag()) == MONOCHROMATIC){
                    prepAnimations(MFW_STATUS);
                    WindowManager.LayoutParams layout = getActivity().getWindow().getAttributes();
                    if (!MFW_STATUS){
                        // Kept so the second tap puts back the window's earlier brightness rather
                        // than a fixed level.
                        originalBrightness=layout.screenBrightness;
                        layout.screenBrightness = 1F;
                    }else {
                        layout.screenBrightness =originalBrightness;
                    }

                    // Changed attributes take effect only once set back on the window.
                    getActivity().getWindow().setAttributes(layout);
                    runAnimations(MFW_STATUS);
                    MFW_STATUS=!MFW_STATUS;
                }


            }
        });


        return rootView;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved for the default, unset mode, so a restore falls back to that mode.
        if (changeColor) outState.putInt(COLOROMETRIC_DATR, toColor);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The default mode's view registered the receiver in onCreateView.
        if (!(changeColor && (toColor == TO_TELEPHONO || toColor == MONOCHROMATIC)))
            getActivity().unregisterReceiver(mStateReceiver);
    }
    /**
     * Broadcasts BB with toggle 0 when bool is true (light currently on) and 1 when it is false.
     */
    public void toggleTorch(boolean bool){
        Intent toggleSuperiore = new Intent(BB);
        toggleSuperiore.putExtra("com.dalnenix.flashlite.toggle", (bool)?0:1);
        getActivity().sendBroadcast(toggleSuperiore);
    }
    /**
     * Only MONOCHROMATIC and COLOROMETRIC are handled. The shader starts fully opaque, and the
     * expand animation fades it to 0.
     */
    private void colorize(int code){
        if (code==MONOCHROMATIC) {
            // These dark images match the last entry, index 9, of each theme array.
            led.setImageResource(R.drawable.led_negro);
            led.setTag(MONOCHROMATIC);
            lumma.setImageResource(R.drawable.lumma_negro);
            back.setImageResource(R.drawable.back_noir);
            hint.setImageResource(R.drawable.hint_negro);
            shader.setAlpha(1f);
        }
        if (code==COLOROMETRIC){
            led.setImageResource(R.drawable.led);
            led.setTag(COLOROMETRIC);
            shader.setAlpha(1f);
        }
    }
    /**
     * Three parallel arrays of ten images; one index picks a whole theme, so entries must stay in
     * the same order across all three, and an index outside 0 to 9 throws.
     */
    int[] hintInts = new int[]{R.drawable.hint,R.drawable.hint_sunrise,R.drawable.hint_dew
            , R.drawable.hint_blackberry, R.drawable.hint_pollux,
            R.drawable.hint_apricot,R.drawable.hint_palladium, R.drawable.hint_mars,
            R.drawable.hint_oceana, R.drawable.hint_negro
    };
    int[] lummaDrawable=new int[] {R.drawable.lumma,R.drawable.lumma_sunrise, R.drawable.lumma_dew
            , R.drawable.lumma_blackberry, R.drawable.lumma_pollux, R.drawable.lumma_apricot,
            R.drawable.lumma_palladium,R.drawable.lumma_mars,R.drawable.lumma_oceana, R.drawable.lumma_negro};
    int[] backDrawable= new int[]{R.drawable.back,R.drawable.back_sunrise
            , R.drawable.back_dew , R.drawable.back_blackberry, R.drawable.back_pollux
            , R.drawable.back_apricot,R.drawable.back_palladium,R.drawable.back_mars
            ,R.drawable.back_oceana,R.drawable.back_noir};
    private void themos (int index){
        // Also skipped for the initial toColor value, so a fresh default view keeps the layout's
        // own images.
        if(toColor!=MONOCHROMATIC) {
            SharedPreferences colorSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

            lumma.setImageResource(lummaDrawable[index]);
            back.setImageResource(backDrawable[index]);
            hint.setImageResource(hintInts[index]);
            // The index is saved so the next view creation and themosTransos start from this
            // theme.
            colorSharedPreferences.edit().putInt(COLOROMETRIC_INDEX, (index)).apply();
        }
    }
    /**
     * onReceive runs on the main thread and touches the views directly, which is why it is
     * registered and unregistered together with the view.
     */
    private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only in COLOROMETRIC mode, animating with the negated status and then flipping
            // it.
            if (intent.getAction().equals("com.dalnenix.flashlite.togglos")||(intent.getAction().equals("com.dalnenix.flashlite.cesped"))) {
                System.out.println("UpdateUi reciever");
                if (toColor==COLOROMETRIC) {
                    prepAnimations(!MFX_STATUS);
                    runAnimations(!MFX_STATUS);
                    MFX_STATUS=!MFX_STATUS;
                }
            }
            if (intent.getAction().equals(COLOROMETRIC_INTENT)){
                System.out.println("UpdateUi //Colorometric ++ //App Status");
                SharedPreferences colorSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                System.out.println(intent.getIntExtra(COLOROMETRIC_DATR,0));
                // The extra carries a theme index; a missing extra gives 0.
                themos(intent.getIntExtra(COLOROMETRIC_DATR,0));

                // The status code is stored as a name via interpretStatus, so 3 becomes FLASHLIGHT
                // X; the wear flag defaults to true when absent.
                colorSharedPreferences.edit().putString("com.dalnenix.flashlite.status",interpretStatus(intent.getIntExtra("com.dalnenix.flashlite.status",0))).apply();
                colorSharedPreferences.edit().putBoolean("com.dalnenix.appStat.wear", intent.getBooleanExtra("com.dalnenix.appStat.wear", true)).apply();

            }
            if (intent.getAction().equals(TOGGLR_INTENT)){
                System.out.println("UpdateUi ANIMATION STATE COLOROMETRIC");
                // Sets the state outright instead of flipping it, so a repeated TURN_ON replays
                // the expand and leaves MFX_STATUS true; any other value is ignored.
                if (intent.getStringExtra(LUMINOUS_STATE).equals(TURN_ON)) {
                    prepAnimations(false);
                    runAnimations(false);
                    MFX_STATUS = true;
                }else if (intent.getStringExtra(LUMINOUS_STATE).equals(TURN_OFF)) {
                    prepAnimations(true);
                    runAnimations(true);
                    MFX_STATUS = false;
                }
                System.out.println(intent.getStringExtra(COLOROMETRIC_DATR));

            }
        }
    };

    /**
     * Fades from the stored theme (index 0 when none has been saved yet) to the given one, which
     * is stored after the transitions start.
     */
    private void themosTransos(int index) {
        SharedPreferences colorSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // The stored index is read again for each from image, and all six bitmaps are decoded in
        // full on every call.
        Bitmap fromBitmap_lumma =   BitmapFactory.decodeResource(this.getResources(),lummaDrawable[colorSharedPreferences.getInt(COLOROMETRIC_INDEX,0)]);
        Bitmap toBitmap_lumma = BitmapFactory.decodeResource(this.getResources(), lummaDrawable[index]);
        Bitmap fromBitmap_back =   BitmapFactory.decodeResource(this.getResources(),backDrawable[colorSharedPreferences.getInt(COLOROMETRIC_INDEX,0)]);
        Bitmap toBitmap_back = BitmapFactory.decodeResource(this.getResources(), backDrawable[index]);
        Bitmap fromBitmap_hint =   BitmapFactory.decodeResource(this.getResources(),hintInts[colorSharedPreferences.getInt(COLOROMETRIC_INDEX,0)]);
        Bitmap toBitmap_hint = BitmapFactory.decodeResource(this.getResources(), hintInts[index]);

        TransitionDrawable td_lumma = new TransitionDrawable(new Drawable[] {
                new BitmapDrawable(getResources(), fromBitmap_lumma),
                new BitmapDrawable(getResources(), toBitmap_lumma)             });
        TransitionDrawable td_back = new TransitionDrawable(new Drawable[]{
                new BitmapDrawable(getResources(), fromBitmap_back),
                new BitmapDrawable(getResources(), toBitmap_back)
        });
        TransitionDrawable td_hint = new TransitionDrawable(new Drawable[]{
                new BitmapDrawable(getResources(), fromBitmap_hint),
                new BitmapDrawable(getResources(), toBitmap_hint)
        });

        lumma.setImageDrawable(td_lumma);
        back.setImageDrawable(td_back);
        hint.setImageDrawable(td_hint);
        // The three fades run together over FADE_IN_TIME, 600 ms.
        td_lumma.startTransition(FADE_IN_TIME);
        td_back.startTransition(FADE_IN_TIME);
        td_hint.startTransition(FADE_IN_TIME);
        colorSharedPreferences.edit().putInt(COLOROMETRIC_INDEX, (index)).apply();

    }
    /**
     * true builds the collapse: the glow shrinks, spins toward -180 and fades out while the
     * background returns to scale 1 and the shader fades in after a 600 ms delay. false builds the
     * expand: glow to full size, background up to scalar(), shader out at once. runAnimations
     * overwrites most of these values and uses these fields, so it must follow this call.
     */
    public void prepAnimations(boolean backOrForward){
        if (backOrForward){
            lummaX  = ObjectAnimator.ofFloat(lumma, "scaleX", lumma.getScaleX(),0);
            lummaY =ObjectAnimator.ofFloat(lumma,"scaleY", lumma.getScaleY(),0);
            scaleBX = ObjectAnimator.ofFloat(back, "scaleX", back.getScaleX(),1);
            scaleBX.setInterpolator(new DecelerateInterpolator(4f));
            scaleBY = ObjectAnimator.ofFloat(back, "scaleY", back.getScaleY(),1);
            scaleBY.setInterpolator(new DecelerateInterpolator(4f));
            lummaR =ObjectAnimator.ofFloat(lumma, "rotation", 0,-180);
            lummaA =ObjectAnimator.ofFloat(lumma,"alpha", lumma.getAlpha(),0f);
            shaderAlpha = ObjectAnimator.ofFloat(shader, "alpha",shader.getAlpha(),1f);
            shaderAlpha.setStartDelay(scalarDurrD());
        }else{
            lummaX = ObjectAnimator.ofFloat(lumma, "scaleX", lumma.getScaleX(),1);
            lummaY =ObjectAnimator.ofFloat(lumma,"scaleY", lumma.getScaleY(),1);
            scaleBX = ObjectAnimator.ofFloat(back, "scaleX", back.getScaleX(),scalar());
            scaleBX.setInterpolator(new DecelerateInterpolator(4f));
            scaleBY = ObjectAnimator.ofFloat(back, "scaleY", back.getScaleY(),scalar());
            scaleBY.setInterpolator(new DecelerateInterpolator(4f));
            lummaR = ObjectAnimator.ofFloat(lumma, "rotation",-180, 0);
            lummaA =ObjectAnimator.ofFloat(lumma,"alpha", lumma.getAlpha(),1f);
            shaderAlpha = ObjectAnimator.ofFloat(shader, "alpha",shader.getAlpha(),0f);
            shaderAlpha.setStartDelay(0);
        }
        // Both directions fade the shader over 250 ms.
        shaderAlpha.setDuration(250);

    }
    public void runAnimations(boolean backOrForward){
        // Alpha is reset to 1 so a collapse always fades from fully visible; a single target value
        // given below makes the animator start from the property's current value.
        lumma.setAlpha(1f);
        if (!backOrForward) {
            // The expand restarts the glow from zero size, so the overshoot grows it past 1 and
            // settles back.
            lumma.setScaleX(0);
            lumma.setScaleY(0);
            lummaX.setFloatValues(1f);
            lummaX.setDuration(600);
            lummaX.setInterpolator(new OvershootInterpolator());
            lummaY.setFloatValues(1f);
            lummaY.setDuration(600);
            lummaY.setInterpolator(new OvershootInterpolator());
            scaleBX.setFloatValues(back.getScaleX(), scalar());
            scaleBX.setDuration(scalarDurrD());
            scaleBY.setFloatValues(back.getScaleY(), scalar());
            scaleBY.setDuration(scalarDurrD());
            lummaR.setFloatValues(-180f, 0f);
            lummaR.setDuration(600);
            lummaR.setInterpolator(new OvershootInterpolator());
            lummaA.setFloatValues(1f);
            lummaA.setDuration(500);
            lummaA.setInterpolator(new OvershootInterpolator());
        }
        else {
            lummaX.setFloatValues(0f);
            lummaX.setDuration(700);
            lummaX.setInterpolator(new DecelerateInterpolator());
            lummaY.setFloatValues(0f);
            lummaY.setDuration(700);
            lummaY.setInterpolator(new DecelerateInterpolator());
            // The background shrinks back to 1 over scalarDurr, 1500 ms, while the glow collapses
            // in 700 ms.
            scaleBX.setFloatValues(back.getScaleX(), 1f);
            scaleBX.setDuration(scalarDurr());
            scaleBY.setFloatValues(back.getScaleY(), 1f);
            scaleBY.setDuration(scalarDurr());
            lummaR.setFloatValues(0f, -360f);
            lummaR.setDuration(1500);
            lummaR.setInterpolator(new DecelerateInterpolator());
            lummaA.setFloatValues(0f);
            lummaA.setDuration(750);
            lummaA.setInterpolator(new OvershootInterpolator(2f));
        }
        lummaY.cancel();
        lummaR.cancel();
        lummaA.cancel();
        scaleBY.cancel();
        scaleBX.cancel();
        lummaX.start();
        lummaY.start();
        lummaR.start();
        lummaA.start();
        scaleBY.start();
        scaleBX.start();
        // The shader animator keeps the values and delay set in prepAnimations.
        shaderAlpha.start();

    }

    /**
     * Returns a scale big enough for the background to cover the screen: each side in whole inches
     * (integer division by dpi), plus one, doubled, plus three, taking the larger. Example: 1080
     * by 1920 at 480 dpi gives 2 and 4, then 9 and 13, so 13.
     */
    public int scalar(){
        int height, intr,width,inty,density;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;
        density = displayMetrics.densityDpi;
        intr = (width/density);
        inty = height/density;
        intr = 2*(intr+1)+3;
        inty =2*(inty+1)+3;
        return (inty<=intr)?intr:inty;
    }
    /**
     * Background scale duration for the collapse.
     */
    public int scalarDurr(){
        return 1500;
       }
    /**
     * Background scale duration for the expand, and the collapse's shader delay.
     */
    public int scalarDurrD(){return 600;}
    /**
     * Window brightness saved on the first screen-light tap and restored on the next.
     */
    float originalBrightness;

    /**
     * Codes 1 to 5 map to tier names; 0, the receiver's default, and any other value give LITE.
     */
    public String interpretStatus(int status_integer){
        return (status_integer==1)?"PLUS":
                (status_integer==2)?"EXTENDED":
                        (status_integer==3)?"FLASHLIGHT X":
                                (status_integer==4)?"SUPER":
                                        (status_integer==5)?"SUPREME":"LITE";

    }

}
