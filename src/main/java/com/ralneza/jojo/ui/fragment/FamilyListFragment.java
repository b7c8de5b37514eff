package com.ralneza.jojo.ui.fragment;

/**
 * The joined-family screen (hasJoinFamily == 1), as FamilyFragment, FamilyWaittingFragment and
 * BaseActivity place it into v2_main_container. It is the family voice chat with the settings
 * entry in its title, which FamilyChatFragment already is, so this only gives it the name those
 * callers use.
 */
public class FamilyListFragment extends FamilyChatFragment {
}
