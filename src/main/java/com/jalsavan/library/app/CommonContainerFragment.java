package com.jalsavan.library.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsavan.library.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * <pre>
 * Common Container Fragment supports to manage other fragments, which allows
 * to Navigate to other Fragments or Switch between other fragments throughout
 * all the common fragments that are declared when it is created
 * </pre>
 */
public class CommonContainerFragment extends BackPressedFragment {
    // Map Fragments
    public static final HashMap<String, CommonContainerFragment> mapTagFragment = new HashMap<>();

    // Unique Tag under which this Container Fragment is cached
    protected String myTag;

    // Stack Tags of Common Container Children Fragments
    protected ArrayList<String> stackChildTag;

    // Default Common Container Child Fragment Tag
    protected String defaultChildTag;

    // Default Common Container Child Fragment Name
    protected String defaultFragmentName;

    // Indicator that shows whether Common Container has any default child fragment
    protected boolean hasDefaultChildFragment = false;

    /**
     * Returns a new CommonContainerFragment with a random Tag
     *
     * @return CommonContainerFragment
     */
    public static CommonContainerFragment instance() {
        // Each call gets a fresh random tag, so this overload never returns a cached container,
        // yet the new one is still stored in mapTagFragment under that tag.
        return instance(UUID.randomUUID().toString(), null);
    }

    /**
     * Returns a new CommonContainerFragment with a random Tag and default Child Fragment
     *
     * @param dfFragmentName String
     * @return CommonContainerFragment
     */
    public static CommonContainerFragment instance(String dfFragmentName) {
        // The fragment name is also used as the default child tag, so a non-empty name makes
        // onActivityCreated add that child.
        return instance(UUID.randomUUID().toString(), dfFragmentName);
    }

    /**
     * Returns the CommonContainerFragment cached for the Tag, or creates one with default Child Fragment
     *
     * @param tag            String
     * @param dfFragmentName String
     */
    public static CommonContainerFragment instance(String tag, String dfFragmentName) {
        // dfFragmentName doubles as the default child tag.
        return instance(tag, dfFragmentName, dfFragmentName);
    }

    /**
     * Returns the CommonContainerFragment cached for the Tag, or creates one with Default Child Tag and FragmentName
     *
     * @param tag            String
     * @param dfChildTag     String
     * @param dfFragmentName String
     */
    public static CommonContainerFragment instance(String tag, String dfChildTag, String dfFragmentName) {
        // A cached container is returned unchanged and its arguments are not updated, so
        // dfChildTag and dfFragmentName only take effect on the first call with a given tag. This
        // class never removes entries from the map.
        CommonContainerFragment instance = mapTagFragment.get(tag);
        if (instance == null) {
            instance = new CommonContainerFragment();
            instance.setMyTag(tag);
            Bundle args = new Bundle();
            // The defaults go into the arguments so that onCreate can read them back; either may
            // be null.
            args.putString("dfChildTag", dfChildTag);
            args.putString("dfFragmentName", dfFragmentName);
            instance.setArguments(args);
            mapTagFragment.put(tag, instance);
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // stackChildTag starts empty unless it was kept in savedInstanceState.
        super.onCreate(savedInstanceState);

        // Create Stack Tag Array List
        stackChildTag = new ArrayList<>();
        if (savedInstanceState != null && savedInstanceState.containsKey("stackChildTag")) {
            stackChildTag = savedInstanceState.getStringArrayList("stackChildTag");
        }

        // Fetch Arguments
        Bundle args = getArguments();
        if (args != null) {
            defaultChildTag = args.getString("dfChildTag");
            defaultFragmentName = args.getString("dfFragmentName");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("stackChildTag", stackChildTag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_container_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both the default tag and the default name must be non-empty; otherwise no child is added
        // and the content area stays empty.
        if (!TextUtils.isEmpty(defaultChildTag) && !TextUtils.isEmpty(defaultFragmentName)) {
            if (savedInstanceState == null) {
                addDefaultChildFragment();
            } else {
                // The child manager has already restored the default child
                hasDefaultChildFragment = true;
            }
        } else {
            hasDefaultChildFragment = false;
        }
    }

    /**
     * Add Default Common Container Child Fragment
     */
    public void addDefaultChildFragment() {
        // Add Indicator
        hasDefaultChildFragment = true;

        // Add Default Child Fragment
        nextToChildFragment(defaultChildTag, defaultFragmentName, null, false);
    }

    /**
     * Add Default Common Container Child Fragment
     *
     * @param dfChildTag        String DefaultChildTag
     * @param dfFragmentName String DefaultFragmentName
     * @param defaultFragment   Fragment
     */
    public void addDefaultChildFragment(String dfChildTag, String dfFragmentName, Fragment defaultFragment) {
        // Define Fragment Object
        defaultChildTag = dfChildTag;
        // Only the given fragment instance is added; dfFragmentName is recorded but not
        // instantiated.
        defaultFragmentName = dfFragmentName;

        // Add Indicator
        hasDefaultChildFragment = true;

        // Add Default Child Fragment
        nextToChildFragment(dfChildTag, defaultFragment, null, false);
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public boolean onBackPressed() {
        // Returns true when the press was consumed, either by the top child or by popping one
        // child back stack entry. Returns false when the child back stack is empty, so the caller
        // handles the press. Children added without addToBackStack do not count here.
        boolean mReturn = false;

        // Handle Child Fragments If there exists
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
            // Get Child Fragments
            List<Fragment> mChildFrags = getChildFragmentManager().getFragments();
            if (mChildFrags.size() > 0) {
                // Get Last Fragment
                Fragment lastFrag = mChildFrags.get(mChildFrags.size() - 1);
                // The last entry of getFragments() is taken as the top child and gets the first
                // chance to consume the press.
                if (lastFrag instanceof BackPressedFragment && ((BackPressedFragment) lastFrag).onBackPressed()) {
                    return true;
                }
            }

            // Remove Entry
            fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
            // The pop is queued, not run at once, while the top tag is dropped from stackChildTag
            // immediately.
            fragmentManager.popBackStack();
            stackChildTag.remove(stackChildTag.size() - 1);
            return true;
        }
        return mReturn;
    }

    //---------------------------------------------------------------------------------------------
    // Next ... | Close Last | Back ...
    //---------------------------------------------------------------------------------------------

    /**
     * Navigate to Child Fragment by attaching it to Container Fragment
     *
     * @param childTag             String
     * @param childFragmentName String
     * @param addToBackStack    boolean
     */
    public void nextToChildFragment(String childTag, String childFragmentName, Bundle args, boolean addToBackStack) {
        // Create a New Fragment to be placed in Container Fragment Child
        Fragment mNewFrag;

        // With an empty tag stack the child is added, otherwise it replaces the current one in
        // R.id.content. The default child is added with addToBackStack false, so onBackPressed
        // never pops it. A replacement made without a back stack entry takes the place of the
        // top tag instead of being pushed.
        if (stackChildTag.size() == 0) {
            // Define Child Fragment Tag
            mNewFrag = Fragment.instantiate(getActivity(), childFragmentName, args);

            // Add the Fragment
            FragmentTransaction ft = getChildFragmentManager().beginTransaction().add(R.id.content, mNewFrag, childTag);
            if (addToBackStack) {
                ft = ft.addToBackStack(null);
            }
            ft.commit();
        } else {
            // Back To Child Fragment If there exists One already
            if (stackChildTag.contains(childTag)) {
                // A tag already on the stack is returned to instead of being added again.
                backToChildFragment(childTag);
                return;
            }

            // Define Child Fragment Tag
            mNewFrag = getChildFragmentManager().findFragmentByTag(childTag);
            // A fragment the child manager still holds under this tag is reused, and args is then
            // ignored.
            if (mNewFrag == null) {
                mNewFrag = Fragment.instantiate(getActivity(), childFragmentName, args);
            }

            // Replace the Fragment
            FragmentTransaction ft = getChildFragmentManager().beginTransaction().replace(R.id.content, mNewFrag, childTag);
            if (addToBackStack) {
                ft = ft.addToBackStack(null);
            }
            ft.commit();
        }

        // Add Stack Child Tag
        if (addToBackStack || stackChildTag.isEmpty()) {
            stackChildTag.add(childTag);
        } else {
            stackChildTag.set(stackChildTag.size() - 1, childTag);
        }
    }

    /**
     * Navigate to Child Fragment by attaching it to Container Fragment
     *
     * @param childTag          String
     * @param childFragment     Fragment
     * @param addToBackStack boolean
     */
    public void nextToChildFragment(String childTag, Fragment childFragment, Bundle args, boolean addToBackStack) {
        // Same flow as the name-based overload, but the caller's instance is used as is and args
        // is not used.
        if (stackChildTag.size() == 0) {
            // Add the Fragment
            FragmentTransaction ft = getChildFragmentManager().beginTransaction().add(R.id.content, childFragment, childTag);
            if (addToBackStack) {
                ft = ft.addToBackStack(null);
            }
            ft.commit();
        } else {
            // Back To Child Fragment If there exists One already
            if (stackChildTag.contains(childTag)) {
                backToChildFragment(childTag);
                return;
            }

            // Replace the Fragment
            FragmentTransaction ft = getChildFragmentManager().beginTransaction().replace(R.id.content, childFragment, childTag);
            if (addToBackStack) {
                ft = ft.addToBackStack(null);
            }
            ft.commit();
        }

        // Add Stack Child Tag
        if (addToBackStack || stackChildTag.isEmpty()) {
            stackChildTag.add(childTag);
        } else {
            stackChildTag.set(stackChildTag.size() - 1, childTag);
        }
    }

    /**
     * Next to Child Fragment
     *
     * @param childFragmentName String Tag or Child FragmentName
     * @param args           Bundle
     * @param addToBackStack boolean
     */
    public void nextToChildFragment(String childFragmentName, Bundle args, boolean addToBackStack) {
        // The fragment name doubles as the tag.
        nextToChildFragment(childFragmentName, childFragmentName, args, addToBackStack);
    }

    //---------------------------------------------------------------------------------------------
    /**
     * Close Last Child Fragment
     *
     * @param childTag String
     */
    public void closeLastChildFragment(String childTag) {
        // If tag is equal with Last Child Tag, then close Child Fragment
        if (stackChildTag.get(stackChildTag.size() - 1).equals(childTag)) {
            // Runs only when childTag is the top tag. The lookup above needs a non-empty stack, or
            // it throws IndexOutOfBoundsException.
            getChildFragmentManager().popBackStack();
            stackChildTag.remove(stackChildTag.size() - 1);
        }
    }

    /**
     * Back To Last Child Fragment
     */
    public void closeLastChildFragment() {
        // Close Last Child Fragment
        if (hasDefaultChildFragment) {
            // With a default child, the press goes to the activity's back handling, and the top
            // tag is removed here whatever that handling did. Requires a non-empty stack.
            getActivity().onBackPressed();
            stackChildTag.remove(stackChildTag.size() - 1);
        } else {
            // Requires at least one tag on the stack.
            closeLastChildFragment(stackChildTag.get(stackChildTag.size() - 1));
        }
    }

    //---------------------------------------------------------------------------------------------
    /**
     * Back to Child Fragment
     *
     * @param fragmentName String
     */
    public void backToChildFragment(String fragmentName) {
        // Get Index Of Current Fragment
        if (stackChildTag.contains(fragmentName)) {
            // contains() above already guarantees lastIdx >= 0.
            int lastIdx = stackChildTag.lastIndexOf(fragmentName);
            if (lastIdx >= 0) {
                // Remove All Fragments and Fragment Tags above the Index
                while (lastIdx < stackChildTag.size() - 1) {
                    // Each pass queues a pop of the top entry only (entries added by this class have
                    // a null name, and an inclusive pop by a null name would pop the whole stack).
                    // Every tag above the target needs its own back stack entry. Example: stack
                    // [A, B, C] with target A gives lastIdx 0; two passes pop C, then B, leaving [A].
                    // Pop Last Fragment Entry
                    getChildFragmentManager().popBackStack();
                    // Remove from Stack Child Tags
                    stackChildTag.remove(stackChildTag.size() - 1);
                }
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    // Navigation Methods
    //---------------------------------------------------------------------------------------------

    /**
     * Navigate to Child Fragment
     *
     * @param childTag           String
     * @param childFragmentName  String
     * @param args               Bundle
     * @param addToBackStack     boolean
     */
    public void navigateToChildFragment(String childTag, String childFragmentName, Bundle args, boolean addToBackStack) {
        // An existing tag pops back to that child; a new tag pushes a new child.
        if (stackChildTag.contains(childTag)) {
            backToChildFragment(childTag);
        } else {
            nextToChildFragment(childTag, childFragmentName, args, addToBackStack);
        }
    }

    /**
     * Navigate to Child Fragment
     *
     * @param childTag           String
     * @param childFragment     Fragment
     * @param args               Bundle
     * @param addToBackStack     boolean
     */
    public void navigateToChildFragment(String childTag, Fragment childFragment, Bundle args, boolean addToBackStack) {
        if (stackChildTag.contains(childTag)) {
            backToChildFragment(childTag);
        } else {
            nextToChildFragment(childTag, childFragment, args, addToBackStack);
        }
    }

    /**
     * In the overloads below, a missing tag is taken from the fragment name, args defaults to null
     * and addToBackStack defaults to true.
     */
    public void navigateToChildFragment(String childFragmentName, Bundle args, boolean addToBackStack) {
        navigateToChildFragment(childFragmentName, childFragmentName, args, addToBackStack);
    }

    public void navigateToChildFragment(String childTag, String childFragmentName, boolean addToBackStack) {
        navigateToChildFragment(childTag, childFragmentName, null, addToBackStack);
    }

    public void navigateToChildFragment(String childTag, String childFragmentName) {
        navigateToChildFragment(childTag, childFragmentName, null, true);
    }

    public void navigateToChildFragment(String childFragmentName, boolean addToBackStack) {
        navigateToChildFragment(childFragmentName, childFragmentName, null, addToBackStack);
    }

    public void navigateToChildFragment(String childFragmentName) {
        navigateToChildFragment(childFragmentName, childFragmentName, null, true);
    }

    public void navigateToChildFragment(String childTag, Fragment childFragment, boolean addToBackStack) {
        navigateToChildFragment(childTag, childFragment, null, addToBackStack);
    }

    public void navigateToChildFragment(String childTag, Fragment childFragment) {
        navigateToChildFragment(childTag, childFragment, null, true);
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Get Last Child Fragment
     *
     * @return Fragment
     */
    private Fragment getLastChildFragment() {
        Fragment lastFragment = null;

        // Get Last Child Fragment
        FragmentManager fragmentManager = getChildFragmentManager();
        // Returns null when the stack is empty or no fragment is registered under the top tag.
        if (fragmentManager != null && stackChildTag.size() != 0) {
            String lastTag = stackChildTag.get(stackChildTag.size() - 1);
            lastFragment = fragmentManager.findFragmentByTag(lastTag);
        }

        return lastFragment;
    }

    //---------------------------------------------------------------------------------------------
    public String getMyTag() {
        return myTag;
    }

    public void setMyTag(String myTag) {
        this.myTag = myTag;
    }

    //---------------------------------------------------------------------------------------------
    public ArrayList<String> getStackChildTag() {
        return stackChildTag;
    }

    public String getDefaultChildTag() {
        return defaultChildTag;
    }

    public String getDefaultFragmentName() {
        return defaultFragmentName;
    }

    //---------------------------------------------------------------------------------------------
    public void setStackChildTag(ArrayList<String> stackChildTag) {
        // Replaces the list that back handling and navigation read and trim, so it must stay in
        // step with the child back stack.
        this.stackChildTag = stackChildTag;
    }

    public void setDefaultChildTag(String defaultChildTag) {
        this.defaultChildTag = defaultChildTag;
    }

    public void setDefaultFragmentName(String defaultFragmentName) {
        this.defaultFragmentName = defaultFragmentName;
    }

    public boolean hasDefaultChildFragment() {
        return hasDefaultChildFragment;
    }
}
