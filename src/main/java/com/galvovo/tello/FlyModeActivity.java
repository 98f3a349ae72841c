/*
 * Shows three selectable fly modes, highlighting the one passed in by the caller and returning the
 * user's new choice. onCreate reads the starting index and only highlights it. A tap on a mode
 * highlights that mode, sets result code 200 with the chosen index and finishes.
 */
package com.galvovo.tello;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valdelix.baselibrary.base.BaseActivity;

public class FlyModeActivity extends BaseActivity {

    public static final String MODE_INDEX = "MODE_INDEX";
    @BindView(R.id.normal_iv)
    ImageView normalIv;
    @BindView(R.id.long_distance_iv)
    ImageView longDistanceIv;
    @BindView(R.id.one_360_iv)
    ImageView one360Iv;

    /**
     * The index travels under the literal key "INDEX_MODE", which is a different key from the
     * MODE_INDEX constant used for the result.
     */
    public static Intent intent(Context context,int index){
        Intent intent = new Intent(context, FlyModeActivity.class);
        intent.putExtra("INDEX_MODE",index);
        return intent;
    }
    private int indexMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullscreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fly_mode);
        ButterKnife.bind(this);
        // Defaults to 0, the normal mode, when the extra is absent.
        indexMode = getIntent().getIntExtra("INDEX_MODE",0);
        setIndex(indexMode,false);
    }

    @OnClick({R.id.back_btn,R.id.normal_iv,R.id.long_distance_iv,R.id.one_360_iv})
    void onClick(View view){
        switch (view.getId()){
            // Back finishes without calling setResult, so the caller gets Android's default
            // cancelled result and no MODE_INDEX.
            case R.id.back_btn:
                finish();
                break;
            case R.id.normal_iv:
                setIndex(0,true);
                break;
            case R.id.long_distance_iv:
                setIndex(1,true);
                break;
            case R.id.one_360_iv:
                setIndex(2,true);
                break;
        }
    }
    /**
     * Resets all three backgrounds, then selects one; an index outside 0–2 leaves none selected.
     * Example: tapping long_distance_iv calls setIndex(1, true), which highlights longDistanceIv,
     * returns 200 with MODE_INDEX 1 and finishes.
     */
    private void setIndex(int index,boolean exit){
        normalIv.setBackgroundResource(R.drawable.fly_mode_item_unselected);
        longDistanceIv.setBackgroundResource(R.drawable.fly_mode_item_unselected);
        one360Iv.setBackgroundResource(R.drawable.fly_mode_item_unselected);

        switch (index){
            case 0:
                normalIv.setBackgroundResource(R.drawable.fly_mode_item_selected);
                break;
            case 1:
                longDistanceIv.setBackgroundResource(R.drawable.fly_mode_item_selected);
                break;
            case 2:
                one360Iv.setBackgroundResource(R.drawable.fly_mode_item_selected);
                break;
        }

        if(exit){
            Intent intent = new Intent();
            intent.putExtra(MODE_INDEX, index);
            setResult(200, intent);
            finish();
        }
    }
}
