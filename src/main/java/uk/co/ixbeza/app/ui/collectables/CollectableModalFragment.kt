/*
 * Shows a modal for a collectable or task-group unlock outcome, driven by a modal type and two
 * server IDs passed as fragment arguments. onCreate reads those arguments and looks up the
 * Collectable and TaskGroup. onCreateView binds the views, applies theme fonts and colours, then
 * calls updateUi. When the fragment is shown again after being hidden, onHiddenChanged re-reads
 * the arguments and redraws, so the host can reuse one instance by changing its arguments before
 * showing it. Every button hands control back to the host MainMenuActivity, either to open a
 * picker or to dismiss with a follow-up option.
 */
package uk.co.ixbeza.app.ui.collectables

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.airbnb.lottie.LottieAnimationView
import com.squareup.picasso.Picasso

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

import uk.co.ixbeza.app.BuildConfig
import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.db.models.Collectable
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.managers.TaskGroupManager
import uk.co.ixbeza.app.data.db.models.TaskGroup
import uk.co.ixbeza.app.ui.main.MainMenuActivity
import uk.co.ixbeza.app.utils.CommonUtils
import uk.co.ixbeza.app.utils.StringTranslator
import uk.co.ixbeza.app.zzunused.FontHelper

/**
 * The fragment keeps no outcome state of its own: modalType, taskGroup and collectable are always
 * rebuilt from the arguments before each render.
 */
class CollectableModalFragment : Fragment() {
    /**
     * The lateinit views are only assigned in onCreateView, so updateUi must not run before it or
     * the first view access throws.
     */
    lateinit var title: TextView
    lateinit var subtitle: TextView
    lateinit var collectableImageView: ImageView
    lateinit var primaryButton: Button
    lateinit var secondaryButton: Button
    lateinit var confettiView: LottieAnimationView

    /**
     * When this is null, updateUi changes nothing and the views keep whatever they last showed.
     */
    var modalType: CollectableModalType? = null

    var taskGroup : TaskGroup? = null
    var collectable : Collectable? = null

    /**
     * Argument keys the host must use when filling the fragment's arguments bundle.
     */
    private val COLLECTABLE_MODAL_TYPE = "collectableModalType"
    private val COLLECTABLE_SERVER_ID = "collectableServerID"
    private val TASK_GROUP_SERVER_ID = "tgServerID"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The modal type argument is required, because the non-null cast throws if the arguments
        // or the key are missing.
        modalType = arguments?.getSerializable(COLLECTABLE_MODAL_TYPE) as CollectableModalType
        // Bundle.getInt returns 0 for an absent key, so both IDs are non-null whenever arguments
        // exist, and a missing ID is looked up as 0.
        val collectableServerId = arguments?.getInt(COLLECTABLE_SERVER_ID)
        val tgServerId = arguments?.getInt(TASK_GROUP_SERVER_ID)
        collectable = collectableServerId?.let { Collectable.getCollectableByServerId(activity, it) }
        taskGroup = tgServerId?.let { TaskGroupManager.getTaskGroupByServerId(activity, it) }
    }

    /**
     * Hiding and showing does not recreate the fragment or its view, so the read in onCreate is
     * repeated here to pick up arguments changed while it was hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden){
            modalType = arguments?.getSerializable(COLLECTABLE_MODAL_TYPE) as CollectableModalType
            val collectableServerId = arguments?.getInt(COLLECTABLE_SERVER_ID)
            val tgServerId = arguments?.getInt(TASK_GROUP_SERVER_ID)
            collectable = collectableServerId?.let { Collectable.getCollectableByServerId(activity, it) }
            taskGroup = tgServerId?.let { TaskGroupManager.getTaskGroupByServerId(activity, it) }
            updateUi()
        }
    }

    /**
     * Each branch sets the image, title, subtitle, both button labels and both click listeners.
     * setOnClickListener replaces the previous listener, so repeated calls do not stack handlers.
     * Server-supplied text or assets win, and each falls back separately through the Elvis
     * operator to a localized default.
     */
    private fun updateUi() {
        when(modalType){
            // Differs from the Locked branch only in the button label keys. In both, primary opens
            // the picker for this task group and secondary just closes.
            CollectableModalType.CollectableModalTypeLockedWithoutItems -> {
                val lockedAsset = taskGroup?.prerequisite?.lockedAsset
                if (lockedAsset != null) {
                    // The CDN base and s3Key are joined with no separator, so together they must
                    // already form the full URL. The image gets 8 px rounded corners with 0 margin
                    // and is fitted and centre-cropped into the view.
                    Picasso.get().load(BuildConfig.CDN_URL + lockedAsset.s3Key)
                        .transform(RoundedCornersTransformation(8, 0)).fit().centerCrop()
                        .into(collectableImageView)
                } else {
                    collectableImageView.setImageResource(R.drawable.collectable_unlock_locked)
                }
                // Example: if the prerequisite has lockedTitle "Find the key", that text shows; if
                // the prerequisite or its title is null, the translator string for
                // collectables_locked_title is used.
                title.text =
                    taskGroup?.prerequisite?.lockedTitle ?: StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_locked_title, "collectables_locked_title", null)
                subtitle.text =
                    taskGroup?.prerequisite?.lockedDescription ?: StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_locked_description, "collectables_locked_description", null)
                primaryButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_locked_without_items_primary_action, "collectables_locked_without_items_primary_action", null)
                secondaryButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_locked_without_items_secondary_action, "collectables_locked_without_items_secondary_action", null)
                primaryButton.setOnClickListener{ closeToPicker() }
                secondaryButton.setOnClickListener{ close() }
            }
            CollectableModalType.CollectableModalTypeLocked -> {
                val lockedAsset = taskGroup?.prerequisite?.lockedAsset
                if (lockedAsset != null) {
                    Picasso.get().load(BuildConfig.CDN_URL + lockedAsset.s3Key)
                        .transform(RoundedCornersTransformation(8, 0)).fit().centerCrop()
                        .into(collectableImageView)
                } else {
                    collectableImageView.setImageResource(R.drawable.collectable_unlock_locked)
                }
                title.text =
                    taskGroup?.prerequisite?.lockedTitle ?: StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_locked_title, "collectables_locked_title", null)
                subtitle.text =
                    taskGroup?.prerequisite?.lockedDescription ?: StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_locked_description, "collectables_locked_description", null)
                primaryButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_locked_primary_action, "collectables_locked_primary_action", null)
                secondaryButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_locked_secondary_action, "collectables_locked_secondary_action", null)
                primaryButton.setOnClickListener{ closeToPicker() }
                secondaryButton.setOnClickListener{ close() }
            }
            // Uses the prerequisite's unlocked asset and text, falling back to the bundled success
            // drawable and localized strings.
            CollectableModalType.CollectableModalTypeUnlockSuccess -> {
                val unlockedAsset = taskGroup?.prerequisite?.unlockedAsset

                if (unlockedAsset != null) {
                    Picasso.get().load(BuildConfig.CDN_URL + unlockedAsset.s3Key)
                        .transform(RoundedCornersTransformation(8, 0)).fit().centerCrop()
                        .into(collectableImageView)
                } else {
                    collectableImageView.setImageResource(R.drawable.collectable_unlock_success)
                }

                title.text = taskGroup?.prerequisite?.unlockedTitle ?: StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_success_title, "collectables_success_title", null)
                subtitle.text = taskGroup?.prerequisite?.unlockedDescription ?: StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_success_description, "collectables_success_description", null)
                // With isOpenTasksFromMap, primary goes to the next task and secondary back to the
                // map. Otherwise primary goes to the map and secondary to the task list. The
                // failed branch uses the same split.
                if(GameManager.getInstance(activity).currentGame.isOpenTasksFromMap){
                    primaryButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_success_primary_task_action, "collectables_success_primary_task_action", null)
                    secondaryButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_success_secondary_screen_action, "collectables_success_secondary_screen_action", null)
                    primaryButton.setOnClickListener { closeToTask() }
                    secondaryButton.setOnClickListener { closeToMap() }
                }else{
                    primaryButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_success_primary_action, "collectables_success_primary_action", null)
                    secondaryButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_success_secondary_action, "collectables_success_secondary_action", null)
                    primaryButton.setOnClickListener { closeToMap() }
                    secondaryButton.setOnClickListener { closeToTasks() }
                }

                // Confetti plays only for an unlock success and for a collected item.
                confettiView.playAnimation()
            }
            CollectableModalType.CollectableModalTypeUnlockFailed -> {
                // Uses the prerequisite's incorrect asset and text, with the failed drawable and
                // localized strings as fallbacks.
                val incorrectAsset = taskGroup?.prerequisite?.incorrectAsset
                if (incorrectAsset != null) {
                    Picasso.get().load(BuildConfig.CDN_URL + incorrectAsset.s3Key)
                        .transform(RoundedCornersTransformation(8, 0)).fit().centerCrop()
                        .into(collectableImageView)
                } else {
                    collectableImageView.setImageResource(R.drawable.collectable_unlock_failed)
                }
                title.text = taskGroup?.prerequisite?.incorrectTitle ?: StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_failed_title, "collectables_failed_title", null)
                subtitle.text = taskGroup?.prerequisite?.incorrectDescription ?: StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_failed_description, "collectables_failed_description", null)
                if(GameManager.getInstance(activity).currentGame.isOpenTasksFromMap){
                    primaryButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_failed_primary_task_action, "collectables_failed_primary_task_action", null)
                    secondaryButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_failed_secondary_screen_action, "collectables_failed_secondary_screen_action", null)
                    primaryButton.setOnClickListener { closeToTask() }
                    secondaryButton.setOnClickListener { closeToMap() }
                }else{
                    primaryButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_failed_primary_action, "collectables_failed_primary_action", null)
                    secondaryButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_failed_secondary_action, "collectables_failed_secondary_action", null)
                    primaryButton.setOnClickListener { closeToMap() }
                    secondaryButton.setOnClickListener { closeToTasks() }
                }
            }
            // Reads from the collectable, not the task group. Primary opens the picker with no
            // task group, while secondary still closes with the current taskGroup.
            CollectableModalType.CollectableModalTypeCollected -> {
                val unlockedAsset = collectable?.unlockedAsset
                if (unlockedAsset != null) {
                    Picasso.get().load(BuildConfig.CDN_URL + unlockedAsset.s3Key)
                        .transform(RoundedCornersTransformation(8, 0)).fit().centerCrop()
                        .into(collectableImageView)
                } else {
                    collectableImageView.setImageResource(R.drawable.collectable_blob)
                }
                title.text = collectable?.unlockedTitle ?: StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectable_found_title, "collectable_found_title", null)
                subtitle.text = collectable?.unlockedDescription ?: StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectable_found_description, "collectable_found_description", null)
                primaryButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectable_found_primary_action, "collectable_found_primary_action", null)
                secondaryButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectable_found_secondary_action, "collectable_found_secondary_action", null)
                primaryButton.setOnClickListener{ closeToMenuPicker() }
                secondaryButton.setOnClickListener{ close() }
                confettiView.playAnimation()
            }
            // no type set: leave the views unchanged
            null -> {}
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view: View = inflater.inflate(R.layout.fragment_collectable_modal, container, false)

        title = view.findViewById(R.id.title)
        subtitle = view.findViewById(R.id.subtitle)
        collectableImageView = view.findViewById(R.id.collectableImageView)
        primaryButton = view.findViewById(R.id.primaryButton)
        secondaryButton = view.findViewById(R.id.secondaryButton)
        confettiView = view.findViewById<LottieAnimationView>(R.id.confetti)

        //style
        title.typeface = FontHelper.getBoldTypeFace(activity)
        // Bold faces go on the title and primary button and normal faces on the subtitle and
        // secondary button, so the primary action stands out.
        subtitle.typeface = FontHelper.getNormalTypeFace(activity)
        primaryButton.typeface = FontHelper.getBoldTypeFace(activity)
        secondaryButton.typeface = FontHelper.getNormalTypeFace(activity)

        // Color.parseColor throws IllegalArgumentException unless the theme colour is a string it
        // accepts, such as "#RRGGBB".
        primaryButton.setBackgroundColor(Color.parseColor(GameManager.getInstance(activity).currentTheme.primaryColour))
        // Text on the filled primary button needs contrast with the theme colour, while the
        // secondary button's text takes the theme colour itself.
        primaryButton.setTextColor(accentColour())
        secondaryButton.setTextColor(Color.parseColor(GameManager.getInstance(activity).currentTheme.primaryColour))


        // This first render runs only after every view is bound and styled, so updateUi can safely
        // write to them.
        updateUi()

        return view
    }

    /**
     * Every close helper casts the host, so the fragment must be attached to a MainMenuActivity,
     * or the cast throws.
     */
    private fun closeToPicker(){
        (activity as MainMenuActivity).requestPickerWithTaskGroup(taskGroup)
    }

    /**
     * Passing null asks the host for the picker without preselecting a task group.
     */
    private fun closeToMenuPicker(){
        (activity as MainMenuActivity).requestPickerWithTaskGroup(null)
    }

    /**
     * The four dismiss helpers differ only in the option they pass; the host decides what each
     * option opens after removing the modal.
     */
    private fun close(){
        (activity as MainMenuActivity).requestDismissWithTaskGroup(taskGroup, CollectableDismissOption.CollectableDismissOptionOpenNothing)
    }

    private fun closeToTasks(){
        (activity as MainMenuActivity).requestDismissWithTaskGroup(taskGroup, CollectableDismissOption.CollectableDismissOptionOpenTasks)
    }

    private fun closeToMap(){
        (activity as MainMenuActivity).requestDismissWithTaskGroup(taskGroup, CollectableDismissOption.CollectableDismissOptionOpenCurrentMap)
    }

    private fun closeToTask(){
        (activity as MainMenuActivity).requestDismissWithTaskGroup(taskGroup, CollectableDismissOption.CollectableDismissOptionOpenNextTask)
    }

    /**
     * Chosen by the host and passed as a Serializable argument; each value selects one branch of
     * updateUi.
     */
    enum class CollectableModalType{
        CollectableModalTypeLockedWithoutItems,
        CollectableModalTypeLocked,
        CollectableModalTypeUnlockSuccess,
        CollectableModalTypeUnlockFailed,
        CollectableModalTypeCollected
    }

    /**
     * Sent back to the host on dismissal to say what to open next: nothing, the task list, the
     * current map or the next task.
     */
    enum class CollectableDismissOption{
        CollectableDismissOptionOpenNothing,
        CollectableDismissOptionOpenTasks,
        CollectableDismissOptionOpenCurrentMap,
        CollectableDismissOptionOpenNextTask,
    }

    /**
     * Example: primary colour "#000000" is dark, so this returns white; "#FFFFFF" returns black.
     * The !! throws if the fragment is detached and there is no activity to read resources from.
     */
    private fun accentColour() : Int {
        val isDark = CommonUtils.isColorDark(Color.parseColor(GameManager.getInstance(activity).currentTheme.primaryColour))
        return (if(isDark) activity?.resources?.getColor(R.color.white) else activity?.resources?.getColor(
            R.color.black))!!
    }

}
