/*
 * Renders one page of the tools tutorial: a title, a description and an image chosen by a page
 * index and a Brightool flag. newInstance packs both values into the arguments bundle, and
 * onCreate unpacks them into fields. onCreateView inflates the shared layout, and onViewCreated
 * then fills it through initBrightool or initAddTools, because those look up views with
 * requireView. Every text passes the resource string through LocalizationManager.translate. Since
 * the same layout serves every page, each branch sets the image resource and makes the image
 * visible itself.
 */
package com.renlenor.mybuilder.features.asset_detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.base.BaseFragment
import com.renlenor.mybuilder.data.managers.LocalizationManager

class AddToolsTutorialFragment : BaseFragment() {
    /**
     * Defaults used when no arguments are present: the first page in the add-tools flavor.
     */
    private var fragmentType = FIRST
    private var brightool=false

    companion object {
        const val ARG_TYPE = "fragment_type"
        const val TOOL_TYPE = "brightool"


        /**
         * Page indices; the activity adds pages in this order, so each value equals the fragment's
         * position in the pager.
         */
        const val FIRST = 0
        const val SECOND = 1
        const val THIRD = 2
        const val FOURTH = 3

        /**
         * Use this factory method to create a new instance of this fragment using the
         * provided parameters.
         * @param type of displayed fragment
         * @param brightool whether the Brightool tutorial pages are shown
         * @return A new instance of fragment AddToolsTutorialFragment.
         */
        @JvmStatic
        fun newInstance(type: Int, brightool: Boolean = false) = AddToolsTutorialFragment().apply {
            // The Brightool flag is stored under the literal "brightool" rather than TOOL_TYPE,
            // and onCreate reads the same literal, so both places must change together.
            arguments = Bundle().apply {
                putInt(ARG_TYPE, type)
                putBoolean("brightool", brightool)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // Missing keys fall back to FIRST and false, matching the field defaults.
            fragmentType = getInt(ARG_TYPE, FIRST)
            brightool = getBoolean("brightool", false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val result = inflater.inflate(R.layout.fragment_add_tools_tutorial, container, false)
        // Enables options-menu callbacks for this fragment before updateMenu is given the freshly
        // inflated view.
        setHasOptionsMenu(true)
        updateMenu(result)
        return result
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Filling happens here rather than in onCreateView because the init methods call
        // requireView, which throws until onCreateView has returned a view.
        if (brightool){
            initBrightool()
        }
        else if (!brightool){
            initAddTools()
        }
    }

    private fun initBrightool(){
        // Only FIRST to THIRD are handled; a FOURTH page in this mode would keep the layout's own
        // title, description and image. The activity builds just three Brightool pages.
        when (fragmentType) {
            FIRST -> {
                requireView().findViewById<TextView>(R.id.compose_title).apply {
                    // The string resource is resolved first, then translated; the same two-step
                    // pattern is used for every title and description below.
                    text = LocalizationManager.translate(getString(R.string.brightool_first))
                }
                requireView().findViewById<TextView>(R.id.compose_description).apply {
                    text = LocalizationManager.translate(getString(R.string.brightool_explanation))
                }
                requireView().findViewById<ImageView>(R.id.image).apply {
                    setImageResource(R.drawable.ic_brightool_first)
                    visibility = View.VISIBLE
                }
            }
            SECOND -> {
                requireView().findViewById<TextView>(R.id.compose_title).apply {
                    text = LocalizationManager.translate(getString(R.string.actions))
                }
                requireView().findViewById<TextView>(R.id.compose_description).apply {
                    text = LocalizationManager.translate(getString(R.string.brightool_second_desc))
                }
                // Reuses the add-tools third-page image and gives it the same default left padding
                // as that page, with the other three sides set to 0.
                requireView().findViewById<ImageView>(R.id.image).apply {
                    setImageResource(R.drawable.ic_add_tools_third)
                    setPadding(resources.getDimensionPixelSize(R.dimen.padding_default),0,0,0)
                    visibility = View.VISIBLE
                }
            }
            THIRD -> {
                requireView().findViewById<TextView>(R.id.compose_title).apply {
                    text = LocalizationManager.translate(getString(R.string.brightool_third))
                }
                requireView().findViewById<TextView>(R.id.compose_description).apply {
                    text = LocalizationManager.translate(getString(R.string.brightool_third_desc))
                }
                requireView().findViewById<ImageView>(R.id.image).apply {
                    setImageResource(R.drawable.ic_brightool_third)
                    visibility = View.VISIBLE
                }
            }

        }

    }

    /**
     * Handles four pages, FIRST to FOURTH; any other index matches no branch and leaves the
     * inflated layout unchanged.
     */
    private fun initAddTools() {
            when (fragmentType) {
                FIRST -> {
                    requireView().findViewById<TextView>(R.id.compose_title).apply {
                        text = LocalizationManager.translate(getString(R.string.add_tool_first))
                    }
                    requireView().findViewById<TextView>(R.id.compose_description).apply {
                        text = LocalizationManager.translate(getString(R.string.add_tool_first_desc))
                    }
                    requireView().findViewById<ImageView>(R.id.image).apply {
                        setImageResource(R.drawable.ic_add_tools_first)
                        visibility = View.VISIBLE
                    }
                }
                SECOND -> {
                    requireView().findViewById<TextView>(R.id.compose_title).apply {
                        text = LocalizationManager.translate(getString(R.string.add_tool_second))
                    }
                    requireView().findViewById<TextView>(R.id.compose_description).apply {
                        text = LocalizationManager.translate(getString(R.string.add_tool_second_desc))
                    }
                    requireView().findViewById<ImageView>(R.id.image).apply {
                        setImageResource(R.drawable.ic_add_tools_second)
                        visibility = View.VISIBLE
                    }
                }
                THIRD -> {
                    requireView().findViewById<TextView>(R.id.compose_title).apply {
                        text = LocalizationManager.translate(getString(R.string.add_tool_third))
                    }
                    requireView().findViewById<TextView>(R.id.compose_description).apply {
                        text = LocalizationManager.translate(getString(R.string.add_tool_third_desc))
                    }
                    requireView().findViewById<ImageView>(R.id.image).apply {
                        setImageResource(R.drawable.ic_add_tools_third)
                        // Only this page and the Brightool SECOND page shift the image right by
                        // the default padding; the top, right and bottom padding are set to 0.
                        setPadding(resources.getDimensionPixelSize(R.dimen.padding_default),0,0,0)
                        visibility = View.VISIBLE
                    }
                }
                FOURTH -> {
                    requireView().findViewById<TextView>(R.id.compose_title).apply {
                        // The title uses the generic share string rather than an add_tool_ key,
                        // while the description still uses the page-specific one.
                        text = LocalizationManager.translate(getString(R.string.share))
                    }
                    requireView().findViewById<TextView>(R.id.compose_description).apply {
                        text = LocalizationManager.translate(getString(R.string.add_tool_fourth_desc))
                    }
                    requireView().findViewById<ImageView>(R.id.image).apply {
                        setImageResource(R.drawable.ic_add_tools_fourth)
                        visibility = View.VISIBLE
                    }
                }
            }
        }

}
