package com.vallenor.library.features.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.vallenor.library.LibAbstractActivity;
import com.vallenor.library.LibApplication;
import com.vallenor.library.area.AbstractArea;
import com.vallenor.library.model.Church;
import com.vallenor.library.repository.ChurchRepository;
import com.vallenor.library.util.ThemeHelper;

/**
 * Base fragment of the church screens: it keeps the owning activity and the application at hand,
 * follows the current church of ChurchRepository and passes each change down the church hooks
 * (onChurchChanged, handleChurchChanged, applyChurch, applyChurchTheme, bindChurch, notifyChurch).
 *
 * @param <A> The type of area this fragment shows
 * @param <O> The type of activity this fragment lives in
 */
public abstract class AbstractFragment<A extends AbstractArea, O extends LibAbstractActivity<?>> extends Fragment {

	private static final boolean DEBUG = false;
	private static final String TAG = AbstractFragment.class.getSimpleName();

	/** The activity this fragment is attached to; null while detached. */
	public O owner;
	/** Same as owner. */
	public O activity;
	/** The application; set on attach. */
	public LibApplication W;
	public LibApplication application;
	public LibApplication libApplication;
	/** The context given on attach. */
	public Context ctx;
	public Context fragmentContext;

	/** Id of the area this fragment shows, read from the arguments. */
	public String areaKey;
	public int goUrlRequestCode = 0;

	private A area;
	private Church church;

	/**
	 * One observer instance is reused. It is removed when each view is destroyed, so every new
	 * view can register it again.
	 */
	private final Observer<Church> churchObserver = this::onChurchChanged;

	@SuppressWarnings("unchecked")
	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		ctx = context;
		fragmentContext = context;
		// The cast to O is not checked at runtime: any LibAbstractActivity is accepted here. Other
		// contexts leave owner and activity unchanged.
		if (context instanceof LibAbstractActivity) {
			owner = (O) context;
			activity = owner;
		}
		Context appContext = context.getApplicationContext();
		// Falls back to the global instance when the application context is not a LibApplication.
		LibApplication app = appContext instanceof LibApplication ? (LibApplication) appContext : LibApplication.getInstance();
		W = app;
		application = app;
		libApplication = app;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// Read only here, so arguments added after onCreate do not change areaKey.
			areaKey = args.getString("com.vallenor.XTRA_AREA_ID");
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Bound to the view's lifecycle, so every new view gets the current church once started.
		ChurchRepository.getChurchViewModel().getChurch().observe(getViewLifecycleOwner(), churchObserver);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The application fields are kept after detach; only the activity and context references
		// are cleared.
		owner = null;
		activity = null;
		ctx = null;
		fragmentContext = null;
	}

	//----- Area

	public A getArea() {
		return area;
	}

	public void setArea(A area) {
		this.area = area;
	}

	public void addArguments(@Nullable Bundle extraArgs) {
		if (extraArgs == null) {
			return;
		}
		Bundle args = getArguments();
		if (args == null) {
			// A copy, so later changes to extraArgs do not reach the fragment's arguments.
			setArguments(new Bundle(extraArgs));
		} else {
			// Keys already present are overwritten by extraArgs.
			args.putAll(extraArgs);
		}
	}

	//----- Church

	public Church getChurch() {
		return church;
	}

	protected void setChurch(@Nullable Church church) {
		this.church = church;
	}

	/**
	 * Called with each church the repository publishes. It stores the church, finds this
	 * fragment's area in it, and passes the church on to the other hooks.
	 */
	@UiThread
	protected void onChurchChanged(@Nullable Church newChurch) {
		setChurch(newChurch);
		handleChurchChanged(newChurch);
	}

	@SuppressWarnings("unchecked")
	protected void handleChurchChanged(@Nullable Church newChurch) {
		// With no church or no areaKey, the current area stays.
		if (newChurch != null && areaKey != null) {
			AbstractArea newArea = newChurch.getAreaById(areaKey);
			// The same instance is not set again, so an overriding setArea runs only on a real
			// change.
			if (newArea != null && newArea != getArea()) {
				try {
					setArea((A) newArea);
				} catch (ClassCastException e) {
					// An area of another type keeps the current one.
				}
			}
		}
		// Order matters: the church and area are set first, then theme and binding, then the list,
		// and notifyChurch runs last to see the final state.
		applyChurch(newChurch);
		// The observer runs once for each view and each new church: the area's list is set up anew
		if (getArea() != null) {
			setupAdapter();
		}
		notifyChurch(newChurch);
	}

	protected void applyChurch(@Nullable Church newChurch) {
		applyChurchTheme(newChurch);
		bindChurch(newChurch);
	}

	protected void applyChurchTheme(@Nullable Church newChurch) {
	}

	protected void bindChurch(@Nullable Church newChurch) {
	}

	protected void notifyChurch(@Nullable Church newChurch) {
	}

	//----- Helpers

	public ThemeHelper getThemeHelper() {
		// Null while detached.
		return owner != null ? owner.getThemeHelper() : null;
	}

	protected void setupAdapter() {
	}

	/**
	 * @return true when the fragment handled the back press.
	 */
	public boolean onBackPressed() {
		return false;
	}

	@Nullable
	public String getTitle() {
		return area != null ? area.getTitle() : null;
	}

	public String getQuantityString(@PluralsRes int id, int quantity, Object... formatArgs) {
		return getResources().getQuantityString(id, quantity, formatArgs);
	}

	public boolean isLiveFragment() {
		return isLiveFragment(getActivity(), this);
	}

	//----- Liveness

	public static boolean isLiveActivity(@Nullable Activity activity) {
		return activity != null && !activity.isFinishing() && !activity.isDestroyed();
	}

	public static boolean isLiveFragment(@Nullable Fragment fragment) {
		return fragment != null && isLiveFragment(fragment.getActivity(), fragment);
	}

	public static boolean isLiveFragment(@Nullable Activity activity, @Nullable Fragment fragment) {
		// Live means the activity is neither finishing nor destroyed, and the fragment is added,
		// not detached and not being removed.
		return isLiveActivity(activity) && fragment != null && fragment.isAdded()
				&& !fragment.isDetached() && !fragment.isRemoving();
	}

	/**
	 * The liveness checks for Kotlin callers, which reach them as AbstractFragment.Companion.
	 */
	public static final class Companion {
		private Companion() {
		}

		public static boolean isLiveActivity(@Nullable Activity activity) {
			return AbstractFragment.isLiveActivity(activity);
		}

		public static boolean isLiveFragment(@Nullable Fragment fragment) {
			return AbstractFragment.isLiveFragment(fragment);
		}

		public static boolean isLiveFragment(@Nullable Activity activity, @Nullable Fragment fragment) {
			return AbstractFragment.isLiveFragment(activity, fragment);
		}
	}
}
