/*
 * A borderless, transparent busy dialog showing a line of text above a frame animation, with the
 * Dispatch passed in serving both as its context and as the thread target for the animation.
 * Android runs onCreate on the first show(), and that is where the text view is found and the
 * animation runnable is built. So setText() and start() work only after show(), which is the order
 * Payment follows. start(String) does all three steps itself in one call.
 */
package com.syberen.app;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class WaitDialog extends Dialog 
    implements View.OnClickListener  {
    
    private Dispatch dispatch;
    private TextView text = null;
    private AnimationDrawable frameAnimation;
    private Runnable animation;
    private Thread animator;
    
    public WaitDialog(Dispatch dispatch) {
        super(dispatch);
        this.dispatch = dispatch;  
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the window do not dismiss it.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.wait_dialog);
        // Replaces the default dialog frame so only the layout's own views are visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        text = (TextView)findViewById(R.id.wait_text);
          
        // Only built here; start() runs it on the UI thread, since it changes views.
        animation = new Runnable() {
            public void run() {
                ImageView img = (ImageView) findViewById(R.id.wait_animation);
                if (img == null) Logger.w("what the... no image???");
                else {
                    // The background is set first and then read back, so anim1 must be an
                    // animation-list drawable or the cast below fails.
                    img.setBackgroundResource(R.drawable.anim1); 
                    frameAnimation = (AnimationDrawable) img.getBackground();
                    frameAnimation.start();
                }
            }
        };
    }
    
    public void onWindowDismissed() { 
        Logger.d("window dismissed...");
    }
    
    public void setText(String t) {
        text.setText(t);
    }
    
    public void start() {
        // runOnUiThread runs the runnable at once when called on the UI thread and posts it
        // otherwise.
        dispatch.runOnUiThread(animation);
    }
    
    public void start(String t) {
        show();
        text = (TextView)findViewById(R.id.wait_text);
        text.setText(t);

        // Built anew on each call and run on the UI thread, since it changes views.
        animation = new Runnable() {
            public void run() {
                ImageView img = (ImageView) findViewById(R.id.wait_animation);
                if (img == null) Logger.w("what the... no image???");
                else {
                    img.setBackgroundResource(R.drawable.anim1); 
                    frameAnimation = (AnimationDrawable) img.getBackground();
                    frameAnimation.start();
                }
            }
        };
        dispatch.runOnUiThread(animation);
    }
     
    public void onClick(View v) {}
}
