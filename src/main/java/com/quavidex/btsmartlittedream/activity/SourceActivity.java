/*
 * Lets the user choose one of three sources, each row showing a check mark, and saves the choice
 * only on confirm. onCreate binds the views, then initUi loads the saved source into type and
 * shows the matching mark. Tapping a row changes type, hides every mark through updataUi and shows
 * the tapped one. The right-hand button stores type, sets result code 1006 and finishes, while the
 * back image finishes without saving.
 */
package com.quavidex.btsmartlittedream.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.utils.SharePreferecnceUtils;

public class SourceActivity extends BaseActivity {

    @Bind(R.id.img_left)
    ImageView imgLeft;
    @Bind(R.id.lay_left)
    FrameLayout layLeft;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_right)
    TextView tvRight;
    @Bind(R.id.lay_right)
    RelativeLayout layRight;
    @Bind(R.id.img_both)
    ImageView imgBoth;
    @Bind(R.id.lay_both)
    LinearLayout layBoth;
    @Bind(R.id.img_net)
    ImageView imgNet;
    @Bind(R.id.lay_net)
    LinearLayout layNet;
    @Bind(R.id.img_local)
    ImageView imgLocal;
    @Bind(R.id.lay_local)
    LinearLayout layLocal;
    /**
     * Pending choice, 0 both, 1 net, 2 local; it is written to preferences only when lay_right is
     * tapped.
     */
    private int type;
    private final int both = 0;
    private final int net = 1;
    private final int local = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must happen before initUi, which dereferences the bound views.
        ButterKnife.bind(this);
        initUi();
    }

    private void initUi() {
        tvTitle.setText(R.string.title_select_source);
        imgLeft.setImageResource(R.drawable.icon_back);
        tvRight.setText(R.string.source_ok);
        // A stored value other than 0, 1 or 2 matches no case, so no mark is shown, and type keeps
        // that value, which confirm would save back unchanged unless a row is tapped first.
        type = SharePreferecnceUtils.getSource();
        switch (type) {
            case both:
                imgBoth.setVisibility(View.VISIBLE);
                break;
            case net:
                imgNet.setVisibility(View.VISIBLE);
                break;
            case local:
                imgLocal.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Hides all three marks so that the caller's single setVisibility afterwards leaves exactly
     * one visible. INVISIBLE keeps the space, so the rows do not shift.
     */
    private void updataUi() {
        imgBoth.setVisibility(View.INVISIBLE);
        imgNet.setVisibility(View.INVISIBLE);
        imgLocal.setVisibility(View.INVISIBLE);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_source;
    }

    @Override
    protected boolean showPlayer() {
        return false;
    }

    @OnClick({R.id.img_left, R.id.lay_right, R.id.lay_both, R.id.lay_net, R.id.lay_local})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_left:
                finish();
                break;
            case R.id.lay_right:
                // Example: opened with saved value 1, the user taps lay_local and then confirms,
                // so type is 2, setSource(2) is stored and 1006 is returned to the caller.
                SharePreferecnceUtils.setSource(type);
                setResult(1006);
                finish();
                break;
            case R.id.lay_both:
                // updataUi must run before the chosen mark is shown; reversing the order would
                // hide it again.
                type = both;
                updataUi();
                imgBoth.setVisibility(View.VISIBLE);
                break;
            case R.id.lay_net:
                type = net;
                updataUi();
                imgNet.setVisibility(View.VISIBLE);
                break;
            case R.id.lay_local:
                type = local;
                updataUi();
                imgLocal.setVisibility(View.VISIBLE);
                break;
        }
    }
}
