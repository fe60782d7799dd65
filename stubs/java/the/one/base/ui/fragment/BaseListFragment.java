// Stand-in for the.one.base.ui.fragment.BaseListFragment (UI base library that no registry serves),
// built on a RecyclerView in a SwipeRefreshLayout and BRVAH's BaseQuickAdapter.
package the.one.base.ui.fragment;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.List;

import the.one.base.R;

/**
 * Shows getAdapter() in the RecyclerView R.id.recyclerView inside the pull layout R.id.pullLayout
 * (a layout of a subclass must hold both). Pulling sets isFirst and calls requestServer again;
 * requestServer ends with onComplete or showEmptyPage.
 */
public abstract class BaseListFragment<T> extends BaseFragment implements OnItemClickListener, OnItemLongClickListener {

    protected SwipeRefreshLayout pullLayout;

    /**
     * True until the first onComplete with data; the next data then replaces the list.
     */
    protected boolean isFirst = true;

    protected abstract BaseQuickAdapter getAdapter();

    protected abstract void requestServer();

    /**
     * The number of columns: 1 for a list.
     */
    protected int setType() {
        return 1;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.base_list;
    }

    @Override
    protected void initView(View rootView) {
        pullLayout = rootView.findViewById(R.id.pullLayout);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        int type = setType();
        recyclerView.setLayoutManager(type > 1 ? new GridLayoutManager(_mActivity, type) : new LinearLayoutManager(_mActivity));
        BaseQuickAdapter adapter = getAdapter();
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        recyclerView.setAdapter(adapter);
        pullLayout.setOnRefreshListener(() -> {
            isFirst = true;
            requestServer();
        });
    }

    /**
     * The first data replaces the list, later data is added to it; null adds nothing.
     */
    protected void onComplete(List<T> data) {
        pullLayout.setRefreshing(false);
        if (data == null) {
            return;
        }
        if (isFirst) {
            getAdapter().setList(data);
            isFirst = false;
        } else {
            getAdapter().addData(data);
        }
    }

    protected void showEmptyPage(String msg) {
        pullLayout.setRefreshing(false);
        TextView textView = new TextView(_mActivity);
        textView.setText(msg);
        textView.setGravity(Gravity.CENTER);
        getAdapter().setList(new ArrayList<>());
        getAdapter().setEmptyView(textView);
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        return false;
    }
}
