package com.nz.appos.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.nz.appos.posmode.FragmentCalculator;
import com.nz.appos.posmode.FragmentInventory;
import com.nz.appos.posmode.TaxPosFragment;
import com.nz.appos.utils.ConstantValue;

/**
 * The selling screen's three pages in portrait: 0 the invoice (with the payment bar), 1 the keypad,
 * 2 the products. Each page carries its "FragmentName" argument.
 */
public class SectionPagerAdapter extends FragmentPagerAdapter {

    public SectionPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return TaxPosFragment.newInstance();
            case 1:
                return FragmentCalculator.newInstance();
            default:
                return FragmentInventory.newInstance(ConstantValue.POS_MODE);
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
