/*
 * Bottom sheet that lives inside a given parent view instead of a dialog. The constructor inflates
 * the sheet layout into that parent, puts the content layout inside the sheet, attaches a
 * BottomSheetBehavior and starts hidden. show, expand, collapse and hide drive the behavior's
 * state and keep the shadow and main button in step with it. A peek height of zero gives a mode
 * where the collapsed sheet shows nothing and the shadow appears only while the sheet is dragged
 * open. Subclasses hook in through onLayoutReady, OnStateChanged and OnSlide, and must supply
 * onBackKeyPressed.
 */
package mobi.ixlarel.library.core.control;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import mobi.ixlarel.library.core.R;

// Use it instead of BottomSheetDialog :)
public abstract class Sheet {
    protected Context _context;
    protected ViewGroup _parentView;
    protected ViewGroup _sheet;
    protected ViewGroup _content;
    protected CoordinatorLayout _sheetContainer;
    protected FloatingActionButton _btnMain;
    protected BottomSheetBehavior _sheetBehavior;
    View _sheetShadow;
    /**
     * True when the last show() used a peek height of zero; onSlide reads it to switch the shadow.
     */
    protected boolean _isHiddenCollapseMode;

    public Sheet(Context context, LayoutInflater inflater, View parentView) {
        this(context, inflater, parentView, R.layout.sheet_content);
    }

    public Sheet(Context context, LayoutInflater inflater, View parentView, int contentLayoutId) {
        this(context, inflater, parentView, contentLayoutId, false);
    }

    public Sheet(Context context, LayoutInflater inflater, View parentView,
                 int contentLayoutId, final boolean heightByActionBarSize) {
        _context = context;
        _parentView = (ViewGroup) parentView;

        View view = inflater.inflate(R.layout.sheet, _parentView, false);
        _parentView.addView(view);
        _sheet = view.findViewById(R.id.sheet);
        _sheetContainer = view.findViewById(R.id.sheetContainer);
        // Runs on the first global layout, after the constructor has finished, so _content is
        // already set and real heights can be measured.
        _sheetContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the sizing and onLayoutReady run only one time.
                _sheetContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if (heightByActionBarSize) {
                    TypedValue tv = new TypedValue();
                    if (_context.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                        // The sheet stops one action bar short of the top; for example a 1920 px
                        // container and a 168 px action bar give a 1752 px sheet.
                        _sheet.getLayoutParams().height =
                            _sheetContainer.getHeight() - TypedValue.complexToDimensionPixelSize(
                                tv.data, _context.getResources().getDisplayMetrics());
                    } else {
                        // Without a resolvable action bar size the sheet fills the whole
                        // container.
                        _sheet.getLayoutParams().height = _sheetContainer.getHeight();
                    }
                }

                onLayoutReady(_sheetContainer.getHeight(), _content.getHeight());
            }
        });

        _content = (ViewGroup) inflater.inflate(contentLayoutId, _parentView, false);
        _sheet.addView(_content);
        _btnMain = view.findViewById(R.id.btnMain);
        // Kept hidden until show() asks for it.
        _btnMain.setVisibility(View.GONE);
        _sheetShadow = view.findViewById(R.id.shadow);

        _sheetBehavior = BottomSheetBehavior.from(_sheet);
        _sheetBehavior.setBottomSheetCallback(bottomSheetCallback);

        // initial hiding.
        hide();
    }

    /**
     * Called once with the measured container and content heights after the first layout; the base
     * version does nothing.
     */
    protected void onLayoutReady(int containerHeight, int contentHeight) {
        //to override
    }

    protected int setExpandedHeight(int contentHeight) {
        return contentHeight;
    }

    public void show(int peekHeight) {
        show(peekHeight, true, false);
    }

    /**
     * Collapsed shows peekHeight pixels, and displayCompletely opens it fully instead; for example
     * peekHeight 0 with displayCompletely false collapses to nothing and hides the shadow.
     */
    public void show(int peekHeight, boolean showMain, boolean displayCompletely) {
        _sheetBehavior.setPeekHeight(peekHeight);
        _isHiddenCollapseMode = peekHeight == 0;
        // Turning hideable off keeps the user from swiping the shown sheet away into the hidden
        // state.
        _sheetBehavior.setHideable(false);
        _sheetBehavior.setState(displayCompletely ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
        _sheetShadow.setVisibility(View.VISIBLE);
        if (_isHiddenCollapseMode && !displayCompletely) {
            _sheetShadow.setVisibility(View.GONE);
        }
        _btnMain.setVisibility(showMain ? View.VISIBLE : View.GONE);
    }

    public void expand() {
        _sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public void collapse() {
        _sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    public void hide() {
        // Hideable is switched on before the state change because the behavior only goes to
        // STATE_HIDDEN when the sheet is hideable.
        _sheetBehavior.setHideable(true);
        _sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        _sheetShadow.setVisibility(View.GONE);
        _btnMain.setVisibility(View.GONE);
    }

    public boolean isHidden() {
        return _sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN;
    }

    public boolean isExpanded() {
        return _sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    public boolean isCollapsed() {
        return _sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED;
    }

    /**
     * Forwards each behavior event to the protected hooks, then handles the shadow for the zero
     * peek mode.
     */
    BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // state changes here
            OnStateChanged(bottomSheet, newState);
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // expanding - changes here
            OnSlide(bottomSheet, slideOffset);

            // An offset of 0 is the collapsed position and a positive offset moves toward
            // expanded; negative offsets, between collapsed and hidden, leave the shadow as it is.
            if (_isHiddenCollapseMode) {
                if (slideOffset == 0) {
                    _sheetShadow.setVisibility(View.GONE);
                } else if (slideOffset > 0) {
                    _sheetShadow.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    protected void OnStateChanged(View bottomSheet, int newState) {
        // always do nothing to give an ability
        // to use a sheet as normal without events
    }

    protected void OnSlide(View bottomSheet, float slideOffset) {
        // always do nothing to give an ability
        // to use a sheet as normal without events
    }

    /**
     * Each subclass must supply this; Sheet itself never calls it.
     */
    public abstract boolean onBackKeyPressed();
}
