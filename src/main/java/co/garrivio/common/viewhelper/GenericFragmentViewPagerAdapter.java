/*
 * Pager adapter whose pages are driven by a list of BasicVolleyRequestResponseViewHelper objects.
 * The page count is the list size, and each page's title and fragment come from the helper at that
 * index.
 */
package co.garrivio.common.viewhelper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class GenericFragmentViewPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<BasicVolleyRequestResponseViewHelper> listOfVolleyRequestResponseHandler = null;

	public GenericFragmentViewPagerAdapter(FragmentManager fm, ArrayList<BasicVolleyRequestResponseViewHelper> list) {
		super(fm);
        // The list is kept by reference, not copied, so the caller's later edits change the page
        // count.
        listOfVolleyRequestResponseHandler = list;
	}

    @Override
    public CharSequence getPageTitle(int position) {
        BasicVolleyRequestResponseViewHelper bvh = listOfVolleyRequestResponseHandler.get(position);
        return bvh.getFragmentTitle();

    }

    @Override
    public Fragment getItem(int position) {
        BasicVolleyRequestResponseViewHelper bvh = listOfVolleyRequestResponseHandler.get(position);
        GenericVolleyRequestResponseFragment frag = bvh.getFragment();
        // Hands the fragment its own helper before the pager adds it.
        frag.setBasicVolleyRequestResponseViewHelper(bvh);
        return frag;
    }
	
	@Override
	public int getCount() {
		return listOfVolleyRequestResponseHandler.size();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// Goes through getItem again for the current page rather than using object.
		Fragment fragment = getItem(position);
		if(fragment instanceof GenericVolleyRequestResponseFragment) {
			GenericVolleyRequestResponseFragment gf = (GenericVolleyRequestResponseFragment) fragment;

		}
	}

	

}
