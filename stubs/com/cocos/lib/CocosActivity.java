// Stands in for the Cocos engine's CocosActivity: a FrameLayout holding the game's SurfaceView.
package com.cocos.lib;

import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

/**
 * Shows a bare SurfaceView; unlike Cocos's activity, it starts no game engine.
 */
public class CocosActivity extends FragmentActivity {
    private SurfaceView surfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CocosHelper.activity = this;
        FrameLayout frame = new FrameLayout(this);
        surfaceView = new SurfaceView(this);
        frame.addView(surfaceView);
        setContentView(frame);
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }
}
