// Stand-in for the.one.base.ui.fragment.BaseFragment (UI base library that no registry serves), built
// on androidx Fragment and QMUI's top bar.
package the.one.base.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.qc.common.skin.SkinManager;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import the.one.base.R;
import the.one.base.ui.presenter.BasePresenter;

/**
 * A fragment with a QMUITopBarLayout (mTopLayout) over the layout of getContentViewId(). Fragments
 * live in the host activity's container R.id.fragment_container; startFragment replaces the
 * current one there and puts it on the back stack. The root view is built once and kept, so
 * coming back from the back stack shows the same views again and only onResume runs.
 */
public abstract class BaseFragment extends Fragment {

    protected QMUITopBarLayout mTopLayout;

    protected View mRootView;

    protected FragmentActivity _mActivity;

    private boolean lazyInitDone;

    private QMUITipDialog loadingDialog;

    private ActivityResultLauncher<String> imagePicker;

    protected abstract int getContentViewId();

    /**
     * Runs once, when the root view has been built; mTopLayout and mRootView are set.
     */
    protected abstract void initView(View rootView);

    /**
     * Runs once, the first time the fragment is resumed, after initView.
     */
    protected void onLazyInit() {
    }

    /**
     * The presenter attached to this fragment as its view, or null.
     */
    public BasePresenter getPresenter() {
        return null;
    }

    protected boolean translucentFull() {
        return false;
    }

    protected boolean isNeedChangeStatusBarMode() {
        return false;
    }

    protected boolean isStatusBarLightMode() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = requireActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BasePresenter presenter = getPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
        imagePicker = registerForActivityResult(new ActivityResultContracts.GetContent(), this::pickImageResult);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView != null) {
            if (mRootView.getParent() != null) {
                ((ViewGroup) mRootView.getParent()).removeView(mRootView);
            }
            return mRootView;
        }
        LinearLayout root = new LinearLayout(_mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        mTopLayout = new QMUITopBarLayout(_mActivity);
        mTopLayout.setFitsSystemWindows(true);
        root.addView(mTopLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        View content = inflater.inflate(getContentViewId(), root, false);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mRootView = root;
        if (translucentFull()) {
            QMUIStatusBarHelper.translucent(_mActivity);
        }
        if (isNeedChangeStatusBarMode()) {
            if (isStatusBarLightMode()) {
                QMUIStatusBarHelper.setStatusBarLightMode(_mActivity);
            } else {
                QMUIStatusBarHelper.setStatusBarDarkMode(_mActivity);
            }
        }
        initView(mRootView);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!lazyInitDone) {
            lazyInitDone = true;
            onLazyInit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoadingDialog();
        BasePresenter presenter = getPresenter();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    /**
     * The same colours as SkinManager.OnSkinChangeListener's default, for lambdas in subclasses.
     */
    protected void onCommonChange(boolean isDiy, View main, View topBar) {
        new SkinManager.OnSkinChangeListener() {
            @Override
            public void onSkinChange(boolean isChange) {
            }
        }.onCommonChange(isDiy, main, topBar);
    }

    protected void addTopBarBackBtn() {
        mTopLayout.addLeftBackImageButton().setOnClickListener(v -> onBackPressed());
    }

    protected void startFragment(Fragment fragment) {
        _mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    /**
     * Goes back to the previous fragment, or closes the activity when there is none.
     */
    protected void onBackPressed() {
        FragmentManager manager = _mActivity.getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            _mActivity.finish();
        }
    }

    protected void goneView(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    protected void showView(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public void showFailTips(String msg) {
        Toast.makeText(_mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    public void showSuccessTips(String msg) {
        Toast.makeText(_mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLoadingDialog(String msg) {
        hideLoadingDialog();
        loadingDialog = new QMUITipDialog.Builder(_mActivity)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create();
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Opens the system picker for an image; the choice (or null) reaches pickImageResult.
     */
    protected void pickImage() {
        imagePicker.launch("image/*");
    }

    protected void pickImageResult(Uri uri) {
    }
}
