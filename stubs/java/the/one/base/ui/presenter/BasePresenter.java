// Stand-in for the.one.base.ui.presenter.BasePresenter (UI base library that no registry serves).
package the.one.base.ui.presenter;

/**
 * Holds the view of a presenter while it is attached. BaseFragment attaches itself when it is
 * created and detaches when it is destroyed.
 */
public class BasePresenter<V> {

    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }
}
