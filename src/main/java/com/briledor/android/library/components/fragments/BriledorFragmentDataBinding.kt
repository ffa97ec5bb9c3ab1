/*
 * Builds the same shell as the base fragment, but inflates the content through data binding. It
 * always uses the menu-at-end shell with a Vertical menu, and it does not call the base
 * onCreateView, so the toolbar and fake status bar setup there do not run. The binding is handed
 * to updateBindingAttrs before the view is returned.
 */
package com.briledor.android.library.components.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.briledor.android.library.R
import com.briledor.android.library.components.menu.BriledorMenuView

abstract class BriledorFragmentDataBinding<BINDING : ViewDataBinding> : BriledorFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.common_fragment_menu_end, container, false)

        view.findViewById<BriledorMenuView>(R.id.fragMenuBriledorMenuView).visibility =
            if (config.menu) View.VISIBLE else View.GONE
        if (config.menu) view.findViewById<BriledorMenuView>(R.id.fragMenuBriledorMenuView).layout =
            BriledorMenuView.LayoutMode.Vertical


        // The binding is inflated against the container without attaching, then added to the
        // shell's frame.
        val binding = DataBindingUtil.inflate<BINDING>(inflater, config.layoutRes, container, false)
        val fragView = binding.root

        view.findViewById<FrameLayout>(R.id.fragMenuContainerFrameLayout).addView(fragView)

        // Runs before the view is returned, so the fragment's view and the view!! accessors are
        // not usable inside it.
        updateBindingAttrs(binding)

        return view
    }

    abstract fun updateBindingAttrs(binding: BINDING)

}
