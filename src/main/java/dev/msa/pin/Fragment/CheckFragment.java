/*
 * Shows a PIN code as a row of digit tiles above one scrolling wheel per digit, with call, copy
 * and retry buttons. withData must supply pinCode before onActivityCreated runs. onActivityCreated
 * finds its views through the activity and sets up sound and vibration. After a 100 ms delay it
 * adds one wheel and one tile per digit, then animates numbersContainer's height. Scrolling a
 * wheel plays a key click through checkThreshold. Call and copy read the wheels' current positions
 * through buildCode, retry removes the fragment and dispatches 1 through MainListener, and
 * onDestroyView releases the sound pool.
 */
package dev.msa.pin.Fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.aigestudio.wheelpicker.WheelPicker;
import com.google.firebase.analytics.FirebaseAnalytics;

import dev.msa.pin.MainListener;
import dev.msa.pin.R;
import dev.msa.pin.Utilities.DefaultSettings;
import dev.msa.pin.Utilities.TinyDB;
import dev.msa.pin.Utilities.Utilities;
import dev.msa.pin.Views.AutoResizeTextView;
import dev.msa.pin.Views.CustomWheelPicker;
import dev.msa.pin.listeners.Advs;

import java.util.ArrayList;
import java.util.List;

public class CheckFragment extends Fragment implements WheelPicker.OnItemSelectedListener, WheelPicker.OnWheelChangeListener  {

    private List<Bitmap> bitmaps;
    private String pinCode;
    private List<CustomWheelPicker> pickers;
    /**
     * The ten strings "0" to "9", shared as data by every wheel, so a wheel's selected position
     * equals the digit it shows.
     */
    List<String> digits;
    TinyDB prefs;
    private LinearLayout imagesLayout;
    private LinearLayout pickersLayout;
    private ImageView copyButton;
    Vibrator vibrator;
    /**
     * Scroll distance in pixels between key clicks, which is 20 dp converted by Utilities.dpToPx.
     */
    int threshold = Utilities.dpToPx(20);
    /**
     * Absolute scroll offset at which the last click played; checkThreshold measures against it
     * and moves it forward.
     */
    int lastClickOffset = 0;
    LinearLayout numbersContainer;
    /**
     * Holds the last margin addPicker computed; each call overwrites it.
     */
    int topMargin = 0;
    private ImageView callButton;
    SoundPool soundPool;
    /**
     * Id returned by soundPool.load in onActivityCreated and played by playKeySound.
     */
    int soundId;
    private ImageView retryButton;
    private List<AutoResizeTextView> digitViews;
    private FrameLayout overSelectedText;
    TextView retryView;
    TextView callView;
    int darkColor = 0;
    TextView copyView;
    /**
     * Set to the built code each time the call button is pressed.
     */
    String fullCode;
    private FirebaseAnalytics analytics;


    /**
     * Grows the view from Utilities.dpToPx(40) to amount over 400 ms, after a 250 ms delay. The
     * height is written back through the layout params on every frame so each new layout pass uses
     * it.
     */
    private void animateHeight(final View view, final int amount){
        ValueAnimator anim = ValueAnimator.ofInt(Utilities.dpToPx(40), amount);
        anim.setDuration(400);
        anim.setStartDelay(250);
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                params.height = val;
                view.setLayoutParams(params);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }



    /**
     * Clicks once the absolute offset has moved more than thresholds past the last click point.
     * Example: thresholds 20, lastClickOffset 0; 15 does nothing, then 25 clicks and becomes the
     * new reference.
     */
    private void checkThreshold(int offset, int thresholds){
        if (Math.abs(lastClickOffset - Math.abs(offset)) > thresholds) {
            playKeySound();
            lastClickOffset = Math.abs(offset);
        }

    }

    /**
     * Joins each wheel's selected position in list order. Because the wheel data is "0" to "9",
     * positions 4, 0 and 7 give "407", and an empty list gives an empty string.
     */
    private String getCurrentPin(){
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i<pickers.size();i++){
            CustomWheelPicker p = pickers.get(i);
            stringBuilder.append(p.getCurrentItemPosition());
        }

        return stringBuilder.toString();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager attaches it, and onActivityCreated then
        // finds its views through the activity.
        return inflater.inflate(R.layout.check_fragment, container, false);
    }

    /**
     * Call this before onActivityCreated() runs, because it reads pinCode's length and each of its characters.
     * pinCode must be non-null and contain only decimal digits. A null bitmaps returns early, but
     * pinCode is still stored.
     */
    public CheckFragment withData(List<Bitmap> bitmaps, String pinCode){
        Log.e("CheckFragment", "getInstance");
        this.pinCode = pinCode;
        if (bitmaps == null){
            return this;
        }
        this.bitmaps = bitmaps;
        bitmaps.size();
        this.pinCode.length();

        return this;
    }


    @Override
    public void onWheelScrollStateChanged(int state) {

    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        // Wheel ids are the digit indexes set by addPicker, so this finds the wheel that fired and
        // stores the reported position on it.
        for (int i = 0; i<pickers.size();i++){
            CustomWheelPicker p = pickers.get(i);
            if (p.getId() == picker.getId()) {
                p.setSelectedItemPosition(position);
            }
        }
    }

    @Override
    public void onWheelSelected(int position) {

    }




    /**
     * index becomes the view id and must be unique per wheel, because selection matching uses the
     * id.
     * The top margin is minus two-thirds of pickersLayout's height; for example, a height of 300
     * px gives -200. A height of 0 gives 0. If an exception occurs, it is logged and that wheel is
     * skipped.
     */
    public void addPicker(int selectedItem, int index){
        try {
            CustomWheelPicker picker = new CustomWheelPicker(getActivity());
            // Every wheel shares the same digits list.
            picker.setData(digits);
            picker.setId(index);


            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            p.weight =1;

            double h = pickersLayout.getHeight();
            topMargin = (int) ((h /1.5) * -1.0);
            p.topMargin =topMargin;

            picker.setLayoutParams(p);

            picker.setSelectedItemTextColor(Color.WHITE);
            picker.setCurved(true);
            picker.setItemTextColor(Color.WHITE);
            picker.setAtmospheric(true);
            // Not cyclic, so each wheel stops at 0 and 9 instead of wrapping around.
            picker.setCyclic(false);
            picker.setItemAlign(48);
            // The wheel starts on the digit taken from pinCode.
            picker.setSelectedItemPosition(selectedItem);

            picker.setOnItemSelectedListener(this);
            picker.setOnWheelChangeListener(this);


            // The wheel is added to the layout and the list in index order, and only after setup
            // succeeds, so getCurrentPin reads digits left to right. A wheel that threw is absent
            // from both.
            pickersLayout.addView(picker);
            pickers.add(picker);
        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {

            // Below Lollipop the card's elevation and corner radius are cleared and a rounded
            // drawable is used as its background instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                CardView cardView = getActivity().findViewById(R.id.cardView);

                cardView.setCardElevation(0);
                cardView.setRadius(0);
                cardView.setBackgroundResource(R.drawable.rounded);
                cardView.setPreventCornerOverlap(false);

            }

            analytics = FirebaseAnalytics.getInstance(getActivity());
            darkColor = ContextCompat.getColor(getActivity(), R.color.darkBlack);
            prefs = new TinyDB(getActivity());
            Log.e("CheckFragment", "onActivityCreated");
            // Builds "0" to "9" before any wheel is added, since addPicker hands this list to each
            // wheel.
            digits = new ArrayList<>();
            for (int i = 0; i<10; i++){
                digits.add(i+"");
            }
            overSelectedText = getActivity().findViewById(R.id.overSelectedText);
            vibrator =
                    (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            numbersContainer = getActivity().findViewById(R.id.numbersContainer);


            // At most one stream plays at once, on the system audio stream.
            soundPool = new SoundPool(1,  AudioManager.STREAM_SYSTEM, 0);
            retryView = getActivity().findViewById(R.id.retryPlace);
            callView = getActivity().findViewById(R.id.callPlace);
            copyView = getActivity().findViewById(R.id.copyPlace);

            // Loading runs in the background, so a play before it completes returns 0 and takes
            // the failure branch in playKeySound.
            soundId= soundPool.load(getActivity(), R.raw.keypresssound, 1);




            imagesLayout = getActivity().findViewById(R.id.imageslayout);
            pickersLayout = getActivity().findViewById(R.id.pickerslayout);
            pickers = new ArrayList<>();
            digitViews = new ArrayList<>();
            // Both weight sums equal the digit count and each child gets weight 1, so with four
            // digits each wheel and each tile takes a quarter of its row.
            imagesLayout.setWeightSum(pinCode.length());
            pickersLayout.setWeightSum(pinCode.length());


            callButton = getActivity().findViewById(R.id.call);
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Call and copy both pass the code built from the current wheel positions to
                    // Advs with an action tag, then log an analytics event.
                    fullCode = buildCode();
                    Advs.getInstance().showAds(buildCode(), "call");
                    Bundle bundle = new Bundle();
                    bundle.putString("call", "called");
                    analytics.logEvent("a_called", bundle);
                }
            });


            retryButton = getActivity().findViewById(R.id.retry);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry removes this fragment and dispatches 1 to the listener registered on
                    // MainListener; with no listener the value is dropped.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(CheckFragment.this).commit();
                    MainListener.getInstance().dispatchValue(1);
                }
            });
            copyButton = getActivity().findViewById(R.id.copy);
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Advs.getInstance().showAds(buildCode(), "copy");
                    Bundle bundle = new Bundle();
                    bundle.putString("share", "code_shared");
                    analytics.logEvent("a_code_shared", bundle);
                }
            });


            // animate() returns the same animator for a view, so the duration set here applies to
            // the rotation started on the next line. These rotations start on the next frame.
            copyButton.animate().setDuration(400);
            copyButton.animate().rotationBy(-90);


            retryButton.animate().setDuration(350);
            retryButton.animate().rotationBy(45);

            callButton.animate().setDuration(600);
            callButton.animate().setInterpolator(new DecelerateInterpolator());
            // The call button spins 600 degrees over 600 ms, slowing toward the end.
            callButton.animate().rotationBy(600);

            // Runs 100 ms later on the layout's queue; addPicker reads pickersLayout's height at
            // that moment.
            pickersLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i<pinCode.length();i++){
                        // Each character must be a decimal digit. For example, '7' gives 7, which
                        // becomes the starting position of wheel i, whose id is i.
                        int selectedItem = Integer.parseInt(String.valueOf(pinCode.charAt(i)));
                        addPicker(selectedItem, i);

                        AutoResizeTextView digitView = new AutoResizeTextView(getActivity());

                        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                        digitView.setBackgroundColor(Color.WHITE);

                        p.weight =1;

                        digitView.setLayoutParams(p);
                        digitView.setGravity(Gravity.CENTER);
                        digitView.setTextColor(Color.BLACK);

                        try {
                            // Text-size bounds come from dimension resources; if the lookup fails,
                            // the error is logged and the tile is still added.
                            digitView.setMinTextSize(  (int)getActivity().getResources().getDimension( R.dimen.textSizeSmall ) );
                            digitView.setMaxTextSize(  (int)getActivity().getResources().getDimension( R.dimen.textSizeBigger ) );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        digitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25.0f);
                        // The tile shows the pinCode digit at position i.
                        digitView.setText(pinCode.substring(i, i+1));


                        digitViews.add(digitView);
                        imagesLayout.addView(digitView);


                    }
                    // Once every wheel and tile is added, numbersContainer grows to 140 dp.
                    animateHeight(numbersContainer, Utilities.dpToPx(140));
                }
            }, 100);

            // A 500 ms vibration marks the opening, skipped when the vibrator service is missing.
            if (vibrator != null) {
                vibrator.vibrate(500);
            }



        } catch (Exception e) {
            // Any setup failure is handled like retry: the fragment is removed and 1 is
            // dispatched.
            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction().remove(CheckFragment.this).commit();
            MainListener.getInstance().dispatchValue(1);
        }

    }

    /**
     * Releases the sound pool that onActivityCreated made for this view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    @Override
    public void onWheelScrolled(int offset) {

        try {
            // Each scroll offset is checked against threshold; a failure is logged so scrolling
            // continues.
            checkThreshold(offset, threshold);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Puts the active carrier's prefix first, then the wheel digits, then its suffix. Example: with
     * P as the prefix, wheels 1, 2, 3 and S as the suffix, the result is "P123S".
     */
    public String buildCode(){
        return DefaultSettings.getInstance().getActiveCarrier().getPrefix() + getCurrentPin() + DefaultSettings.getInstance().getActiveCarrier().getSuffix();
    }

    /**
     * Plays soundId once at full left and right volume. A 10 ms vibration follows only a
     * successful play, and nothing happens after onDestroyView has cleared the pool.
     */
    void playKeySound() {
        if (soundPool != null) {
            int priority = 1;
            int no_loop = 0;
            float normal_playback_rate = 1f;

            // play() returns 0 when the sound could not be played
            if (soundPool.play(soundId, 1.0f, 1.0f, priority, no_loop, normal_playback_rate) == 0) {
                Log.e("tag", "Play specified sound failed !");
            } else {
                vibrator.vibrate(10);
            }
        }
    }

}
