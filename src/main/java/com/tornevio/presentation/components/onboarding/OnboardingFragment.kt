/*
 * Runs a four-step onboarding walkthrough. It builds the step list and one page dot per step,
 * gives the list to the view model, then redraws the title, subtitle, picture, buttons and dots
 * each time the view model emits a position and step pair. Next taps and left swipes ask the view
 * model to go forward, and right swipes ask it to go back. Skip, get started and the view model's
 * back event all pop the back stack. After the first step, content changes fade each view out,
 * swap its content, then fade it back in.
 */
package com.tornevio.presentation.components.onboarding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnPreDraw
import androidx.lifecycle.lifecycleScope
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.tornevio.R
import com.tornevio.databinding.FragmentOnboardingBinding
import extensions.collectIn
import extensions.drawable
import extensions.getCustomSizeDrawable
import extensions.hide
import extensions.setSafeOnClickListener
import extensions.show
import kotlinx.coroutines.flow.filterNotNull

class OnboardingFragment : BaseFragment<OnboardingViewModel>(R.layout.fragment_onboarding, OnboardingViewModel::class) {
    private val binding: FragmentOnboardingBinding by viewBinding(FragmentOnboardingBinding::bind)

    /**
     * Pixel height of one page dot; each dot is twice as wide, so a value of 20 px gives 40 x 20
     * px dots. It is lazy because resources are only reachable once the fragment is attached.
     */
    private val dotSize: Int by lazy {
        resources.getDimensionPixelSize(R.dimen._10sdp)
    }

    override fun setupViews() {
        with(binding) {
            tvNext.setSafeOnClickListener {
                viewModel.onNextClicked()
            }
            tvSkip.setSafeOnClickListener {
                // Skip and get started do the same thing: they close onboarding by popping the
                // back stack, whatever the current step is.
                navController.popBackStack()
            }
            mbGetStarted.setSafeOnClickListener {
                navController.popBackStack()
            }

            // The page dots are added once the root is about to be drawn
            root.doOnPreDraw {
                addWalkthroughSteps()
            }

            // Only clHelpCenter gets swipe handling; a left swipe acts like tapping next.
            val swipe = object : OnSwipeTouchListener(requireContext()) {
                override fun onSwipeLeft() {
                    viewModel.onNextClicked()
                }

                override fun onSwipeRight() {
                    viewModel.onPreviousClicked()
                }
            }
            clHelpCenter.setOnTouchListener(swipe)
        }
    }

    override fun observeState() {
        // filterNotNull drops any null state before it reaches the UI. In each pair, first is the
        // index of the dot to select and second is the step to show.
        lifecycleScope.collectIn(viewModel.state.filterNotNull()) {

            with(binding) {
                val position = it.first
                val currentStep = it.second

                // Every emission starts from the same defaults so nothing from the previous step
                // is left over, for example the get started button when going back from step 4.
                mbGetStarted.hide()
                tvSkip.setText(R.string.walkthrough_skip)
                tvNext.setText(R.string.walkthrough_next)

                group.hide()

                // Branches on the step's order field, not on the position. Order 1 sets its
                // content directly with no fade. Orders 3 and 4 fade their content in, and order 4
                // also shows get started. Any other order, which is 2 in the list built below,
                // reveals the icon legend and its group.
                when (currentStep.order) {
                    1 -> {
                        clIconTypes.hide()
                        group.hide()

                        mtvTitle.setText(currentStep.title)
                        mtvSubtitle.setText(currentStep.text)

                        ivPicture.setImageResource(currentStep.drawable)
                    }
                    3 -> {
                        clIconTypes.hide()
                        group.hide()

                        mtvTitle.animateTextChange(getString(currentStep.title))
                        mtvSubtitle.animateTextChange(getString(currentStep.text))
                        ivPicture.animateImageChange(currentStep.drawable)
                    }
                    4 -> {
                        clIconTypes.hide()
                        group.hide()

                        mtvTitle.animateTextChange(getString(currentStep.title))
                        mtvSubtitle.animateTextChange(getString(currentStep.text))
                        ivPicture.animateImageChange(currentStep.drawable)

                        mbGetStarted.show()
                    }
                    else -> {
                        clIconTypes.animateConstraintsChange()
                        group.show()

                        mtvTitle.animateTextChange(getString(currentStep.title))
                        mtvSubtitle.animateTextChange(getString(currentStep.text))
                        ivPicture.animateImageChange(currentStep.drawable)

                        // Pickup is sized 65 x 70 and the other icons 60 x 60. If the fragment has
                        // no context, each value is null and the start drawable is cleared.
                        val pickupDrawable =
                            context?.getCustomSizeDrawable(R.drawable.ic_pin_pickup_standard, 65, 70)
                        val dropoffDrawable =
                            context?.getCustomSizeDrawable(R.drawable.ic_pin_dropoff_standard, 60, 60)
                        val filterDrawable =
                            context?.getCustomSizeDrawable(R.drawable.ic_filter_learn_more, 60, 60)
                        val dateDrawable =
                            context?.getCustomSizeDrawable(R.drawable.ic_calendar_new, 60, 60)

                        titlePickup.animateTextChange(getString(R.string.app_walkthrough3_pickup))
                        titleDate.animateTextChange(getString(R.string.app_walkthrough3_date))
                        titleDropoff.animateTextChange(getString(R.string.app_walkthrough3_dropoff))
                        titleFilter.animateTextChange(getString(R.string.app_walkthrough3_filter))

                        // Relative start means the icon sits on the left in left-to-right layouts
                        // and on the right in right-to-left layouts.
                        titlePickup.setCompoundDrawablesRelativeWithIntrinsicBounds(pickupDrawable, null, null, null)
                        titleDate.setCompoundDrawablesRelativeWithIntrinsicBounds(dateDrawable, null, null, null)
                        titleDropoff.setCompoundDrawablesRelativeWithIntrinsicBounds(dropoffDrawable, null, null, null)
                        titleFilter.setCompoundDrawablesRelativeWithIntrinsicBounds(filterDrawable, null, null, null)
                    }
                }

                tvSkip.visibility = View.VISIBLE
                tvNext.visibility = View.VISIBLE

                // Marks exactly one dot as selected, the one whose child index equals position.
                // The selector drawable draws the selected look. A position outside the dot count
                // leaves every dot unselected.
                for (i in 0 until llDots.childCount) {
                    val v = llDots.getChildAt(i)
                    v.isSelected = i == position
                }
            }
        }
    }

    override fun observeEvents() {
        // The view model can also close onboarding on its own through this event.
        lifecycleScope.collectIn(viewModel.navigationBack.flow) {
            navController.popBackStack()
        }
    }

    private fun addWalkthroughSteps() {
        with(binding) {

            // Order 2 uses the walkthrough3 picture and texts and order 3 uses the walkthrough2
            // ones. This keeps the walkthrough3 content together with the app_walkthrough3 icon
            // labels shown in the order-2 branch.
            val steps = mutableListOf<WalkthroughStep>()
            steps.add(WalkthroughStep(
                1,
                R.drawable.walkthrough_step_1,
                R.string.walkthrough1_title,
                R.string.walkthrough1_text
            ))
            steps.add(WalkthroughStep(
                2,
                R.drawable.walkthrough_step_3,
                R.string.walkthrough3_title,
                R.string.walkthrough3_text
            ))
            steps.add(WalkthroughStep(
                3,
                R.drawable.walkthrough_step_2,
                R.string.walkthrough2_title,
                R.string.walkthrough2_text
            ))
            steps.add(WalkthroughStep(
                4,
                R.drawable.walkthrough_step_4,
                R.string.walkthrough4_title,
                R.string.walkthrough4_text
            ))
            // Adds one dot per step, so the dot indexes line up with the positions the view model
            // emits.
            for (i in steps.indices) {
                val v = AppCompatImageView(requireContext())
                v.layoutParams = LinearLayout.LayoutParams(
                    dotSize * 2,
                    dotSize
                )

                v.setImageDrawable(requireContext().drawable(R.drawable.selector_help_dot))

                llDots.addView(v)
            }
            // The steps are handed over only after the dots exist, so the first emitted state can
            // select one.
            viewModel.setWalkthroughSteps(steps)
        }
    }

    private fun View.fadeIn(duration: Long) {
        // Alpha is set to 0 before animating so the fade always starts from fully transparent.
        alpha = 0f
        animate().alpha(1f).setDuration(duration)
    }

    private fun View.fadeOut(duration: Long, onEnd: (() -> Unit)?) {
        // onEnd runs only after the fade-out has finished, which is when callers swap the content
        // while it is invisible.
        animate().alpha(0f).setDuration(duration).withEndAction { onEnd?.invoke() }
    }

    // Fades the layout out, makes it visible and fades it back in
    private fun ConstraintLayout.animateConstraintsChange(
        duration: Long = 100L
    ) {
        // With the default duration, the whole change takes about 200 ms: 100 ms out and 100 ms
        // in.
        fadeOut(duration) {
            show()
            fadeIn(duration)
        }
    }

    private fun TextView.animateTextChange(text: String, duration: Long = 100L) {
        fadeOut(duration) {
            // The new text is applied while the view is transparent, so the old and new text never
            // show at the same time.
            this.text = text
            fadeIn(duration)
        }
    }

    private fun ImageView.animateImageChange(res: Int, duration: Long = 100L) {
        fadeOut(duration) {
            // The image is swapped at the midpoint of the animation, the same way text is swapped
            // above.
            setImageResource(res)
            fadeIn(duration)
        }
    }
}
