/*
 * Runs the boost screen as a chain of animations: startBoost either jumps straight to the result
 * panel or starts a dial spin while LoadBoostDataTask reads the freed memory size and running app
 * icons in the background. Whichever of the two finishes last calls playRevealAnimation, decided
 * through the spinDone and dataLoaded flags; the reveal leads to showResultItems, which flies each
 * icon away in turn, and the last icon starts playFinishAnimation. The stopped flag, set by
 * stopAnimations, keeps cancelled animations from advancing the chain. initViews must run before
 * startBoost, since every stage uses the views it looks up.
 */
package com.cyvarix.clean.function.phoneboost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.clean.function.card.CardAdapter;
import com.cyvarix.clean.function.card.CardManager;
import com.cyvarix.clean.function.cpu.StatusNestedScrollView;
import com.cyvarix.clean.main.widget.DensityUtils;
import com.cyvarix.clean.utils.NavigationHelper;
import com.cyvarix.clean.utils.ShortcutHelper;
import com.cyvarix.core.prefs.SettingsPrefs;
import com.cyvarix.core.prefs.SizeFormat;
import com.cyvarix.core.process.ProcessManager;
import com.cyvarix.publisher.AdConfig;
import com.cyvarix.publisher.AdManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class PhoneBoostHelper
{
    private LinearInterpolator interpolator = new LinearInterpolator();
    private PhoneBoostActivity activity;
    private AnimatorSet spinAnimSet;
    private ProcessManager processManager;
    private StatusNestedScrollView scrollView;
    private PointView pageIndicator;
    private DialView dial;
    private ImageView outerRing;
    private ImageView loadingIcon;
    private ImageView doneIcon;
    private ImageView innerRing;
    private ImageView pulseIcon;
    private AnimatorSet revealAnimSet;
    private RelativeLayout scanLayout;
    private RelativeLayout resultPanel;
    private RelativeLayout sizePanel;
    /**
     * Set when the outer ring's spin ends; together with dataLoaded it decides which side starts
     * the reveal.
     */
    private boolean spinDone;
    private boolean dataLoaded;
    private TextView statusText;
    /**
     * Starts empty in initViews and is replaced by the list the background task reads; its size
     * sets how many icons fly and the starting countdown.
     */
    private List<Drawable> iconDrawables;
    private ImageView flyingIcon;
    private LoadBoostDataTask loadTask;
    /**
     * Memory size read in the background and shown, formatted, on the result panel.
     */
    private long freedSize;
    private ImageView checkIcon;
    private TextView sizeText;
    private TextView tipTextOne;
    private TextView tipTextTwo;
    private ImageView headerIcon;
    private ImageView tipIconOne;
    private ImageView tipIconTwo;
    private ImageView tipIconThree;
    private LinearLayout resultLayout;
    private TextView countText;
    private TextView countLabel;
    /**
     * Countdown of icons still to fly, shown in countText as each one leaves.
     */
    private int remaining;
    /**
     * Set before anything is cancelled so that end callbacks fired by the cancel do not start the
     * next stage or record a boost time.
     */
    private boolean stopped;
    private AnimatorSet finishAnimSet;

    private ImageView focusView;

    PhoneBoostHelper( PhoneBoostActivity activity )
    {
        this.activity = activity;
    }

    /**
     * Accumulated delay for icon animations; each icon adds 400 ms, so icon i appears at 400 * i
     * ms and flies up at 400 * i + 200 ms. Nothing in this class resets it.
     */
    private int startDelay = 0;

    /**
     * Schedules both animations for one icon without waiting: all icons share flyingIcon, and only
     * the accumulated startDelay spaces them out, so each one grows in for 200 ms and then slides
     * 300 px up before the next appears.
     */
    private void animateIcon(final Drawable icon,final int index){
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX",0,1);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY",0,1);
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha",0,1);

        // 展开效果
        ObjectAnimator showAnimator = ObjectAnimator.ofPropertyValuesHolder(flyingIcon,scaleXHolder,scaleYHolder,alphaHolder);
        showAnimator.setDuration(200);
        showAnimator.setStartDelay(startDelay);
        showAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart( Animator animation )
            {
                // The drawable is swapped in only when this icon's show animation actually starts,
                // because earlier icons still own the view until then.
                flyingIcon.setImageDrawable(icon);
            }
        });
        showAnimator.start();

        startDelay +=200;

        // 上滑动画
        ObjectAnimator iconFly = ObjectAnimator.ofFloat(flyingIcon,"translationY",0,-300);
        iconFly.setDuration(200);
        iconFly.setStartDelay(startDelay);
        iconFly.start();
        iconFly.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd( Animator animation )
            {
                super.onAnimationEnd( animation );
                flyingIcon.setImageDrawable(icon);
                // With 3 icons the counter goes 3, 2, 1, 0; the check keeps negative values from
                // being displayed.
                remaining--;
                if (remaining>=0)
                {
                    countText.setText(String.valueOf(remaining));
                }

                // Cycles through 0 to 3 dots, e.g. index 5 shows 1 dot.
                pageIndicator.setDotCount( (index )%4 );
                // Every icon but the last snaps the view back to its start position at once for
                // the next icon; the last one hides it, shows the done icon and starts the finish
                // stage.
                if (index<iconDrawables.size()-1){
                    ObjectAnimator iconReset = ObjectAnimator.ofFloat(flyingIcon,"translationY",-300,0);
                    iconReset.setDuration(0);
                    iconReset.start();
                }else {
                    flyingIcon.setVisibility(View.INVISIBLE);
                    doneIcon.setVisibility(View.VISIBLE);
                    playFinishAnimation();
                }

            }
        });

        startDelay+=200;
    }

    private void startSpinAnimation()
    {
        // outerRing is measured with unspecified specs so its size is known before layout, letting
        // the pivot be placed at its bottom center.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        outerRing.measure(widthMeasureSpec,heightMeasureSpec);
        // 设置动画效果依赖的旋转中心点
        outerRing.setPivotX( outerRing.getMeasuredWidth() / 2 );
        outerRing.setPivotY( outerRing.getMeasuredHeight() );

        spinAnimSet = new AnimatorSet();
        // 开始大转盘动画
        ObjectAnimator spinAnim = ObjectAnimator.ofFloat( dial, "rotation", 0.0F, 360.0F );
        // The dial turns once in 3500 ms after a 500 ms delay, so it ends 4000 ms after start.
        spinAnim.setDuration( 3500 );
        spinAnim.setStartDelay( 500 );
        spinAnim.setInterpolator( new LinearInterpolator() );
        spinAnim.addUpdateListener( new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate( ValueAnimator valueAnimator )
            {
                // Converts rotation to a tick count, e.g. 12.3 degrees gives ceil(2.46) = 3 ticks
                // and 360 gives 72, so the ring fills as the dial turns.
                float rotation = (Float) valueAnimator.getAnimatedValue();
                int ticks = (int) Math.abs( (float) Math.ceil( rotation / 5 ) );
                dial.setProgress( ticks );
            }
        } );

        final ObjectAnimator spinIcon = ObjectAnimator.ofFloat( loadingIcon, "rotation", 0.0F, 360.0F );
        spinIcon.setDuration( 500 );
        // One run plus six repeats of 500 ms end at 3500 ms, together with the outer ring below.
        spinIcon.setRepeatCount( 6 );
        spinIcon.setInterpolator( new LinearInterpolator() );

        ObjectAnimator moveRing = ObjectAnimator.ofFloat( outerRing, "rotation", 0.0F, 360.0F );
        moveRing.setDuration( 500 );
        moveRing.setRepeatCount( 6 );
        moveRing.setInterpolator( new LinearInterpolator() );
        // The ring's end at 3500 ms marks the spin as done while the dial is still turning; the
        // reveal starts here only if the data has loaded and the screen has not stopped, otherwise
        // LoadBoostDataTask starts it.
        moveRing.addListener( new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd( Animator animation )
            {
                super.onAnimationEnd( animation );
                loadingIcon.setVisibility( View.INVISIBLE );
                spinDone = true;
                if ( dataLoaded && !stopped )
                {
                    playRevealAnimation();
                }
            }
        } );

        // All three start together; only the dial carries a start delay.
        spinAnimSet.play( spinAnim ).with( spinIcon ).with( moveRing );
        spinAnimSet.start();
    }

    /**
     * Fades in the inner ring while the pulse icon and dial grow to 1.1x for 500 ms, then shrinks
     * and fades both for 150 ms, then fades the outer ring for 500 ms; after about 1150 ms the
     * whole set ends and the icon stage begins.
     */
    private void playRevealAnimation()
    {
        revealAnimSet = new AnimatorSet();

        ObjectAnimator fog = ObjectAnimator.ofFloat( innerRing, "alpha", 0.0F, 1.0F );
        fog.setDuration( 500 );

        PropertyValuesHolder xPH2 = PropertyValuesHolder.ofFloat( "scaleX", 1.0F, 1.1F );
        PropertyValuesHolder yPH2 = PropertyValuesHolder.ofFloat( "scaleY", 1.0F, 1.1F );
        ObjectAnimator pulseGlow = ObjectAnimator.ofPropertyValuesHolder( pulseIcon, xPH2, yPH2 );
        pulseGlow.setDuration( 500 );
        pulseGlow.setInterpolator( interpolator );

        PropertyValuesHolder xPH3 = PropertyValuesHolder.ofFloat("scaleX",1,1.1f);
        PropertyValuesHolder yPH3 = PropertyValuesHolder.ofFloat("scaleY",1,1.1f);
        ObjectAnimator showOutCircle = ObjectAnimator.ofPropertyValuesHolder(dial,xPH3,yPH3);
        showOutCircle.setDuration(500);
        showOutCircle.setInterpolator( interpolator );

        PropertyValuesHolder pulseXPH2 = PropertyValuesHolder.ofFloat( "scaleX", 1.1F, 0.7F );
        PropertyValuesHolder pulseYPH2 = PropertyValuesHolder.ofFloat( "scaleY", 1.1F, 0.7F );
        PropertyValuesHolder pulseAlphaPH2 = PropertyValuesHolder.ofFloat( "alpha", 1.0F, 0.0F );
        ObjectAnimator pulseGoOut = ObjectAnimator.ofPropertyValuesHolder( pulseIcon, pulseXPH2,
                pulseYPH2, pulseAlphaPH2 );
        pulseGoOut.setDuration( 150 );
        pulseGoOut.setInterpolator( interpolator );
        pulseGoOut.addListener( new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd( Animator animation )
            {
                super.onAnimationEnd( animation );
                // The status text changes and the page indicator appears once the pulse has faded
                // out.
                statusText.setText( R.string.clean_after_colon );
                pageIndicator.setVisibility( View.VISIBLE );
            }
        } );

        PropertyValuesHolder pulseXPH3 = PropertyValuesHolder.ofFloat( "scaleX", 1.1F, 0.7F );
        PropertyValuesHolder pulseYPH3 = PropertyValuesHolder.ofFloat( "scaleY", 1.1F, 0.7F );
        PropertyValuesHolder pulseAlphaPH3 = PropertyValuesHolder.ofFloat( "alpha", 1.0F, 0.0F );
        ObjectAnimator pulseHide = ObjectAnimator.ofPropertyValuesHolder( dial, pulseXPH3, pulseYPH3, pulseAlphaPH3 );
        pulseHide.setDuration( 150 );
        pulseHide.setInterpolator( interpolator );
        ObjectAnimator center = ObjectAnimator.ofFloat( outerRing, "alpha", 1.0F, 0.0F );
        center.setDuration( 500 );
        center.addListener( new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd( Animator animation )
            {
                super.onAnimationEnd( animation );
                // Once the outer ring is gone, the flying icon and check icon become visible and
                // ProcessManager is asked to kill the running apps.
                flyingIcon.setVisibility(View.VISIBLE);
                checkIcon.setVisibility( View.VISIBLE );
                ProcessManager.getInstance().killRunningApps( false );
            }
        } );

        revealAnimSet.play( fog ).with( pulseGlow ).with( showOutCircle );
        revealAnimSet.play( pulseGlow ).before( pulseGoOut );
        revealAnimSet.play( pulseGoOut ).with( pulseHide );
        revealAnimSet.play( pulseGoOut ).before( center );
        revealAnimSet.start();

        // Added after start; the end callback arrives on a later frame, and it skips the icon
        // stage when the screen has stopped.
        revealAnimSet.addListener( new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd( Animator animation )
            {
                super.onAnimationEnd( animation );
                if ( !stopped )
                {
                    showResultItems();
                }
            }
        } );
    }

    /**
     * With no icons the finish stage starts at once; otherwise both counters are set to the icon
     * count and every icon is scheduled in one loop, their order kept only by startDelay.
     */
    private void showResultItems()
    {
        resultLayout.setVisibility( View.VISIBLE );
        if( iconDrawables.size() == 0 )
        {
            playFinishAnimation();
        }
        else {
            remaining = iconDrawables.size();
            // 设置初始值
            countLabel.setText(String.valueOf(iconDrawables.size()));
            countText.setText(String.valueOf(iconDrawables.size()));
            for (int i=0; i<iconDrawables.size(); i++){
                animateIcon(iconDrawables.get(i),i);
            }
        }
    }

    /**
     * Chains the final steps: the done icon slides 1000 px up for 500 ms, then the scan layout
     * fades out while the result panel fades in, then the header icon rises 160 dp, then the tip
     * icons and texts fade in, the longest over 1000 ms.
     */
    private void playFinishAnimation()
    {
        finishAnimSet = new AnimatorSet();
        // 完成图标向上滑出展示区
        ObjectAnimator doneUp = ObjectAnimator.ofFloat( doneIcon, "translationY", 0.0F, -1000F );
        doneUp.setDuration( 500 );
        // 清理进行时布局逐渐消失
        ObjectAnimator hideScan = ObjectAnimator.ofFloat( scanLayout, "alpha", 1.0F, 0.0F );
        hideScan.setDuration( 500 );
        hideScan.addListener( new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd( Animator animation )
            {
                super.onAnimationEnd( animation );
                // Swaps the layouts once faded and records the boost time, which startBoost later
                // checks to skip straight to the result; a stopped run records nothing.
                resultPanel.setVisibility( View.VISIBLE );
                scanLayout.setVisibility( View.INVISIBLE );
                activity.toolbar.setTitle( "" );
                if (!stopped)
                {
                    SettingsPrefs.getInstance().putLong( "last_phone_boost_time", System.currentTimeMillis() );
                }
            }
        } );
        // 完成界面逐渐浮现
        ObjectAnimator showResult = ObjectAnimator.ofFloat( resultPanel, "alpha", 0.0F, 1.0F );
        showResult.setDuration( 500 );

        // 160 dp is converted to pixels so the rise covers the same physical distance on every
        // screen density.
        float tx = DensityUtils.dpToPx(activity .getResources(),160);
        // logo 上滑
        ObjectAnimator checkLayoutUp = ObjectAnimator.ofFloat( headerIcon, "translationY", 0, -tx);
        checkLayoutUp.setDuration( 500 );
        checkLayoutUp.addListener( new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart( Animator animation )
            {
                super.onAnimationStart( animation );
            }

            @Override
            public void onAnimationEnd( Animator animation )
            {
                super.onAnimationStart( animation );
                // The size panel appears only after the header has risen, showing the freed size
                // formatted by SizeFormat.
                sizePanel.setVisibility( View.VISIBLE );
                sizeText.setText( SizeFormat.formatSize( freedSize ) );
            }
        } );
        ObjectAnimator tipIconAnim1 = ObjectAnimator.ofFloat(tipIconOne,"alpha",0,1);
        tipIconAnim1.setDuration(500);

        ObjectAnimator tipIconAnim2 = ObjectAnimator.ofFloat(tipIconTwo,"alpha",0,1);
        tipIconAnim2.setDuration(1000);

        ObjectAnimator tipIconAnim3 = ObjectAnimator.ofFloat(tipIconThree,"alpha",0,1);
        tipIconAnim3.setDuration(500);

        ObjectAnimator tipTVAnim1 = ObjectAnimator.ofFloat(tipTextOne, "alpha", 0, 1);
        tipTVAnim1.setDuration(1000);

        ObjectAnimator tipTVAnim2 = ObjectAnimator.ofFloat(tipTextTwo, "alpha", 0, 1);
        tipTVAnim2.setDuration(1000);
        tipTVAnim2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd( Animator animation )
            {
                super.onAnimationEnd( animation );
                // The last fade ends the sequence and hands over to NavigationHelper's rate
                // prompt.
                NavigationHelper.showRateUsIfDue(activity);
            }
        });

        finishAnimSet.play( doneUp ).before( hideScan );
        finishAnimSet.play( hideScan ).with( showResult );
        finishAnimSet.play( showResult ).before( checkLayoutUp );
        finishAnimSet.play( checkLayoutUp ).before( tipIconAnim1 );
        finishAnimSet.play( tipIconAnim1 ).with( tipIconAnim2 ).with( tipIconAnim3 ).with( tipTVAnim1 )
                .with( tipTVAnim2 );
        finishAnimSet.start();

    }

    /**
     * Looks up every view the stages use, gives focus to focusView, shows the native ad under the
     * key the activity later destroys, and fills the card list with 4 cards from CardManager.
     */
    public void initViews()
    {
        // Starts empty so the list is never null before the background task replaces it.
        iconDrawables = new ArrayList<>();
        resultLayout = activity.findViewById( R.id.ll_result );
        countText = activity.findViewById( R.id.tv_left_app_count );
        countLabel = activity.findViewById( R.id.tv_boost_count );
        processManager = ProcessManager.getInstance();
        scrollView = activity.findViewById( R.id.scrollView );
        scrollView.attachActivity(activity);
        outerRing = activity.findViewById( R.id.img_pid );
        innerRing = activity.findViewById( R.id.img_shadow );
        pulseIcon = activity.findViewById( R.id.img_head );
        loadingIcon = activity.findViewById( R.id.saftyImg );
        flyingIcon = activity.findViewById( R.id.img_star0 );
        doneIcon = activity.findViewById( R.id.sphlotImg );
        scanLayout = activity.findViewById( R.id.layount_scan );
        resultPanel = activity.findViewById( R.id.layout_result );
        sizePanel = activity.findViewById( R.id.layout_size );
        checkIcon = activity.findViewById( R.id.checkImg );
        sizeText = activity.findViewById( R.id.tv_bg_num );
        headerIcon = activity.findViewById( R.id.img_check );
        tipIconOne = activity.findViewById( R.id.img1 );
        tipIconTwo = activity.findViewById( R.id.img2 );
        tipIconThree = activity.findViewById( R.id.img3 );

        // focusView takes focus itself, in touch mode too, so the initial focus lands on it rather
        // than on another view.
        focusView = activity.findViewById( R.id.img_focus );
        focusView.setFocusable( true );
        focusView.setFocusableInTouchMode( true );
        focusView.requestFocus();


        tipTextOne = activity.findViewById( R.id.tv_content1 );
        tipTextTwo = activity.findViewById( R.id.tv_content2 );
        dial = activity.findViewById( R.id.round_lin );
        pageIndicator = activity.findViewById( R.id.home_scan_light_point_view );
        statusText = activity.findViewById( R.id.tv_status );

        // 联盟广告
        ViewGroup nativeContainer = activity.findViewById( R.id.layout_special_ad );
        AdConfig config = new AdConfig( 1 );
        config.enabled = true;
        config.setCompact( true );
        AdManager.getInstance().showNativeAd( nativeContainer, "boost_result", config );

        // 推荐卡片
        RecyclerView list = activity.findViewById( R.id.recycler_card_recommend );
        list.setLayoutManager(new LinearLayoutManager( activity ));
        // Nested scrolling is off so the list moves as part of the outer scroll view instead of
        // scrolling on its own.
        list.setNestedScrollingEnabled( false );
        CardAdapter cardAdapter = new CardAdapter( activity );
        cardAdapter.setItems( CardManager.getInstance().pickCards( 4 ) );
        list.setAdapter( cardAdapter );
    }

    /**
     * Called on every resume. A recent boost, as judged by CardManager from the stored time, skips
     * the run: the result panel shows at once with the header raised over 400 ms and a different
     * second tip. Otherwise the flags are reset, the spin starts and the data loads in parallel.
     */
    void startBoost(){
        if(CardManager.wasRecentlyRun( "last_phone_boost_time" ))
        {
            // 直接显示结果界面
            scanLayout.setVisibility( View.INVISIBLE );
            resultPanel.setVisibility( View.VISIBLE );
            sizePanel.setVisibility( View.VISIBLE );
            activity.toolbar.setTitle( "" );
            float tx = DensityUtils.dpToPx(activity .getResources(),160);
            ObjectAnimator checkLayoutUp = ObjectAnimator.ofFloat( headerIcon, "translationY", 0, -tx);
            checkLayoutUp.setDuration( 400 );
            checkLayoutUp.start();
            tipTextTwo.setText(activity.getString(R.string.acc_low_neiunt_suiji));
        }
        else
        {
            stopped = false;
            spinDone = false;
            dataLoaded = false;
            // 首先执行旋转
            startSpinAnimation();
            // 并行异步加载数据
            SettingsPrefs prefs = SettingsPrefs.getInstance();
            // Counts every full run; the shortcut is created only on exactly the third, so later
            // runs do not repeat it.
            int times = prefs.getInt( "use_phone_boost_time",0 ) + 1;
            prefs.putInt( "use_phone_boost_time", times );
            if ( times == 3 )
            {
                ShortcutHelper.createShortcut( activity, 2, false );
            }
            loadTask = new LoadBoostDataTask( this );
            // The thread pool executor lets the load overlap the spin instead of queueing behind
            // other tasks on the default serial executor.
            loadTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
        }
    }

    /**
     * Sets stopped first because cancelling an AnimatorSet delivers end callbacks, which check the
     * flag; cancelling the task keeps onPostExecute from running. Animations or a task never
     * created are still null and skipped.
     */
    public void stopAnimations()
    {
        stopped = true;
        if ( spinAnimSet != null )
        {
            spinAnimSet.cancel();
        }
        if ( loadTask != null )
        {
            loadTask.cancel( true );
        }
        if ( finishAnimSet != null )
        {
            finishAnimSet.cancel();
        }
        if ( revealAnimSet != null )
        {
            revealAnimSet.cancel();
        }
    }

    /**
     * Holds the helper only through a weak reference, so a pending task does not keep the helper
     * and its activity alive; if the helper is gone, both steps do nothing.
     */
    private static class LoadBoostDataTask extends AsyncTask<Void, Void, Void>
    {
        private WeakReference<PhoneBoostHelper> presenterRef;
        LoadBoostDataTask( PhoneBoostHelper manager )
        {
            presenterRef = new WeakReference<>( manager );
        }

        @Override
        protected Void doInBackground( Void... params )
        {
            PhoneBoostHelper manager = presenterRef.get();
            if ( manager != null )
            {
                // Runs off the main thread and writes the helper's fields directly; the reveal and
                // finish stages read them later on the main thread.
                manager.freedSize = manager.processManager.getRunningMemorySize(manager.activity);
                manager.iconDrawables = manager.processManager.getRunningAppIcons(manager.activity);
            }
            return null;
        }

        @Override
        protected void onPostExecute( Void aVoid )
        {
            PhoneBoostHelper manager = presenterRef.get();
            if ( manager != null )
            {
                // If the ring has already ended, the reveal starts here; otherwise the ring's end
                // listener starts it.
                manager.dataLoaded = true;
                if ( manager.spinDone )
                {
                    manager.playRevealAnimation();
                }
            }
        }
    }
}
