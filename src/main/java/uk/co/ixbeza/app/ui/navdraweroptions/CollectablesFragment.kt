/*
 * Drives a screen that lists every collectable in one grid and, in a second "featured" grid above
 * it, either the collectables a task group needs or the single item the player last picked. With a
 * task group server id in the arguments, the player picks items and presses the use button; a
 * correct pick unlocks the group, and a wrong pick uses up an attempt until none are left, after
 * which the group is unlocked anyway and reported as failed. Without required collectables,
 * tapping an item shows its details in the header. onCreate and each un-hide load the task group
 * and collectables, onCreateView builds the views, and updateUi resets the attempt counter and
 * warning state. The selectedCollectables list is shared by the click handler, the adapters, the
 * header and the footer, and every change is followed by rebuilding the adapters and refreshing
 * both.
 */
package uk.co.ixbeza.app.ui.navdraweroptions

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.AdapterView.OnItemClickListener
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.db.models.Collectable
import uk.co.ixbeza.app.data.db.models.Game
import uk.co.ixbeza.app.data.db.models.TaskGroup
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.managers.TaskGroupManager
import uk.co.ixbeza.app.ui.collectables.GridAdapter
import uk.co.ixbeza.app.ui.main.MainMenuActivity
import uk.co.ixbeza.app.utils.CommonUtils
import uk.co.ixbeza.app.utils.StringTranslator
import uk.co.ixbeza.app.zzunused.FontHelper

/**
 * Both button handlers cast the host to MainMenuActivity, so hosting this fragment in any other
 * activity throws a ClassCastException on the first press.
 */
class CollectablesFragment : Fragment() {

    lateinit var collectablesGridView: GridView
    lateinit var featuredGridView: GridView
    var mGameManager: GameManager? = null
    var taskGroupToUnlock: TaskGroup? = null

    lateinit var featuredView: LinearLayout
    lateinit var attemptsView: LinearLayout
    lateinit var attemptsTv: TextView
    lateinit var incorrectIv: ImageView

    lateinit var useItem: Button
    lateinit var exitButton: Button

    /**
     * Set only by updateUi: true when the prerequisite has a positive attempt limit, and in that
     * case attempts and attemptsRemaining are non-null.
     */
    var hasAttempts : Boolean = false
    var attempts : Int? = null
    /**
     * Starts equal to attempts and counts down in decrementAttempt, so the two are equal only
     * before the first wrong pick.
     */
    var attemptsRemaining : Int? = null

    /**
     * Argument key read with getInt, so a Bundle that lacks the key yields 0 rather than null.
     */
    var TG_SERVER_ID = "tgServerID"

    /**
     * True when Game.hasCorrectItemsForTaskGroup reports that the player lacks the needed items;
     * updateUi then shows the warning and dims the grids and header.
     */
    var hasInsufficentItems : Boolean = false

    lateinit var requiredWarning : TextView
    lateinit var footer: LinearLayout
    /**
     * Null when there is no task group or it has no prerequisite; this null is the mode switch
     * between multi-pick unlocking and single-pick viewing throughout the class.
     */
    var requiredCollectables : ArrayList<Collectable>? = null
    var topSectionCount: Int? = null
    var collectables : ArrayList<Collectable>? = null
    /**
     * Order matters: the header always describes the last element.
     */
    var selectedCollectables: ArrayList<Collectable>? = null

    lateinit var title : TextView
    lateinit var description : TextView

    lateinit var requiredWarningView: RelativeLayout

    var backroundColourTest: Void? = null
    var numberOfCollectableRows : Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // tgID is null only when there are no arguments; an empty Bundle gives 0, and the lookup
        // then runs with id 0.
        val tgID = arguments?.getInt(TG_SERVER_ID)
        taskGroupToUnlock = tgID?.let{TaskGroupManager.getTaskGroupByServerId(activity, it) }

        requiredCollectables = taskGroupToUnlock?.prerequisite?.getCollectables(activity)
        // The cast needs the returned list to be an ArrayList or null; any other list type throws
        // a ClassCastException here.
        collectables = Game.getAllCollectables(activity) as ArrayList<Collectable>?

        topSectionCount = requiredCollectables?.size ?: 1

        selectedCollectables = ArrayList()
    }

    override fun onHiddenChanged(hidden: Boolean) {

        super.onHiddenChanged(hidden)

        // Each show reloads everything as onCreate does and drops the previous selection, so new
        // arguments set while hidden take effect.
        if(!hidden) {

            val tgID = arguments?.getInt(TG_SERVER_ID)
            taskGroupToUnlock = tgID?.let { TaskGroupManager.getTaskGroupByServerId(activity, it) }

            requiredCollectables = taskGroupToUnlock?.prerequisite?.getCollectables(activity)
            collectables = Game.getAllCollectables(activity) as ArrayList<Collectable>?

            topSectionCount = requiredCollectables?.size ?: 1
            selectedCollectables = ArrayList()

            // The adapter swap is posted to the main looper, so it runs after updateUi below has
            // already reset the header, footer and attempts.
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                (collectablesGridView.adapter as GridAdapter).notifyDataSetChanged()
                collectablesGridView.adapter = GridAdapter(
                        requireActivity(),
                        collectables as ArrayList<Collectable>,
                        null,
                        false,
                        false,
                        false,
                        false
                )
                collectablesGridView.invalidate()

                (featuredGridView.adapter as GridAdapter).notifyDataSetChanged()
                // In unlock mode the featured grid gets one column per required item, e.g. 3
                // required give 3 columns; otherwise it shows the picked item in a single column.
                if (requiredCollectables != null) {
                    featuredGridView.numColumns = requiredCollectables!!.size
                    featuredGridView.adapter = GridAdapter(requireActivity(), requiredCollectables!!, null, true, true, false, false)
                } else {
                    featuredGridView.numColumns = 1
                    featuredGridView.adapter = GridAdapter(requireActivity(), selectedCollectables!!, null, true, false, false, false)
                }

                featuredGridView.invalidate()
            }


            updateUi()
        }else{
            // Clearing on hide means a later show without new arguments finds no id and looks up
            // server id 0.
            arguments?.clear()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.collectable_layout, container, false)
        // Color.parseColor throws IllegalArgumentException if the theme's primary colour string
        // can't be parsed.
        view.setBackgroundColor(Color.parseColor(GameManager.getInstance(activity).currentTheme.primaryColour))

        title = view.findViewById(R.id.title)
        title.typeface = FontHelper.getBoldTypeFace(context)
        title.setTextColor(accentColour())

        description = view.findViewById(R.id.description)
        description.typeface = FontHelper.getNormalTypeFace(context)
        description.setTextColor(accentColour())
        // Only the initial text; refreshHeaderView overwrites it whenever the selection changes.
        description.text = topSubtitle()


        attemptsView = view.findViewById(R.id.attemptsView)
        attemptsTv = view.findViewById(R.id.attemptsTv)
        attemptsTv.typeface = FontHelper.getNormalTypeFace(context)
        incorrectIv = view.findViewById(R.id.incorrectIv)
        featuredView = view.findViewById(R.id.featuredView)
        useItem = view.findViewById(R.id.useItemsButton)
        exitButton = view.findViewById(R.id.exitButton)
        useItem.typeface = FontHelper.getBoldTypeFace(context)
        exitButton.typeface = FontHelper.getBoldTypeFace(context)

        exitButton.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_use_exit, "collectables_use_exit", null)

        // With an attempt limit of 3, the first two wrong picks leave 2 and then 1 remaining, and
        // the third wrong pick falls through to the last branch. Without a limit, the first wrong
        // pick goes straight there. The group is unlocked in both outcomes, and only the flag
        // passed to the activity differs.
        useItem.setOnClickListener {
            if(hasCorrectItems()){
                unlockTaskGroup()
                (activity as MainMenuActivity?)!!.collectablesDidComplete(taskGroupToUnlock, true)
            }else if(hasAnotherAttempt()){
                decrementAttempt()
            }else{
                unlockTaskGroup()
                (activity as MainMenuActivity?)!!.collectablesDidComplete(taskGroupToUnlock, false)
            }
        }

        // Dismissing neither unlocks nor spends an attempt.
        exitButton.setOnClickListener{
            (activity as MainMenuActivity?)!!.dismissCollectableModal()
        }

        featuredGridView = view.findViewById(R.id.featuredGridView)
        if (requiredCollectables != null) {
            featuredGridView.numColumns = requiredCollectables!!.size
            featuredGridView.adapter = GridAdapter(requireActivity(), requiredCollectables!! , null, true, true, false, false)
        } else {
            featuredGridView.numColumns = 1
            featuredGridView.adapter = GridAdapter(requireActivity(), selectedCollectables!!, null, true, false, false, false)
        }
        featuredGridView.onItemClickListener = OnItemClickListener { adapterView, view, i, l -> }

        collectablesGridView = view.findViewById(R.id.collectablesGridView)
        collectablesGridView.adapter =  GridAdapter(requireActivity(), collectables!!, null, false, false, false, false)
        // Tapping a selected item removes it. In unlock mode an unselected item is added with no
        // cap, so picking 3 when 2 are required leaves the use button disabled. In viewer mode the
        // selection is replaced, so it never holds more than one item.
        collectablesGridView.onItemClickListener = OnItemClickListener { arg0, v, position, arg3 ->
            val collectableToToggle = collectables!![position]
            if (selectedCollectables != null && selectedCollectables!!.contains(collectableToToggle)) {
                selectedCollectables?.remove(collectableToToggle)
            } else {
                if (requiredCollectables != null) {
                    selectedCollectables?.add(collectableToToggle)
                } else {
                    selectedCollectables?.clear()
                    selectedCollectables?.add(collectableToToggle)
                }
            }

            val handler = Handler(Looper.getMainLooper())
            handler.post {
                (featuredGridView.adapter as GridAdapter).notifyDataSetChanged()
                (collectablesGridView.adapter as GridAdapter).notifyDataSetChanged()

                if (requiredCollectables != null) {
                    featuredGridView.numColumns = requiredCollectables!!.size
                    featuredGridView.adapter = GridAdapter(requireActivity(), requiredCollectables!!, selectedCollectables, true, true, false, false)

                    // For example, 2 of 2 picked gives true and 1 of 2 gives false; only the
                    // counts are compared, not which items were picked.
                    val isComplete = requiredCollectables!!.size == (selectedCollectables?.size ?: 0)

                    // Viewer mode instead passes the last flag as true and leaves the completion
                    // flag false.
                    collectablesGridView.adapter = GridAdapter(requireActivity(), collectables!!, selectedCollectables!!, false, false, isComplete, false)
                } else {
                    featuredGridView.numColumns = 1
                    featuredGridView.adapter = GridAdapter(requireActivity(), selectedCollectables!!, null, true, false, false, false)
                    collectablesGridView.adapter = GridAdapter(requireActivity(), collectables!!, selectedCollectables!!, false, false, false, true)
                }
                featuredGridView.invalidate()
                collectablesGridView.invalidate()
            }


            // These run synchronously, ahead of the posted adapter rebuild, so the header and the
            // button state update before the grids redraw.
            refreshHeaderView()
            refreshFooterView()

        }

        // These must be bound before updateUi below, which writes to all three; calling it earlier
        // would throw UninitializedPropertyAccessException for the lateinit fields.
        requiredWarning = view.findViewById(R.id.requiredWarning)
        footer = view.findViewById(R.id.footer)
        requiredWarningView = view.findViewById(R.id.requiredWarningView)

        updateUi()
        return view
    }

    /**
     * Resets the attempt state from the prerequisite, shows the footer only when there is a task
     * group, and applies the insufficient-items dimming. It then sets the button label and
     * refreshes the header, footer and attempts views. It runs on view creation and on every show.
     */
    private fun updateUi() {
        requiredWarning.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_outstanding_items_warning, "collectables_outstanding_items_warning", null)


        requiredWarning.typeface = FontHelper.getBoldTypeFace(context)

        // The elvis operator binds tighter than >, so this reads (attempts ?: 0) > 0. Each call
        // resets the attempt state, and every show calls it.
        if(taskGroupToUnlock?.prerequisite?.numberOfUnlockAttempts ?: 0 > 0){
            hasAttempts = true
            attempts = taskGroupToUnlock?.prerequisite?.numberOfUnlockAttempts
            attemptsRemaining = attempts
        }else{
            hasAttempts = false
            attempts = null
            attemptsRemaining = null
        }

        // The footer holds the use button, so with no task group nothing can be unlocked from this
        // screen.
        if(taskGroupToUnlock == null)
            footer.visibility = View.GONE
        else
            footer.visibility = View.VISIBLE

        if(taskGroupToUnlock != null) {
            hasInsufficentItems = (!Game.hasCorrectItemsForTaskGroup(taskGroupToUnlock, activity))
            if(hasInsufficentItems){
                requiredWarningView.visibility = View.VISIBLE

                // Half alpha marks the content as unusable while the warning is shown; the two
                // other branches restore full alpha so a previous dimming does not persist.
                featuredGridView.alpha = (0.5f)
                collectablesGridView.alpha = (0.5f)
                title.alpha = (0.5f)
                description.alpha = (0.5f)

            }else{
                requiredWarningView.visibility = View.GONE

                featuredGridView.alpha = (1.0f)
                collectablesGridView.alpha = (1.0f)
                title.alpha = (1.0f)
                description.alpha = (1.0f)

            }

        }else{
            requiredWarningView.visibility = View.GONE

            featuredGridView.alpha = (1.0f)
            collectablesGridView.alpha = (1.0f)
            title.alpha = (1.0f)
            description.alpha = (1.0f)

        }

        // As in the existing comment, the elvis binds first: only exactly one required item gives
        // the singular label, and zero or null give the plural.
        if (requiredCollectables?.size ?: 0 == 1) {
            useItem.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_use_singular, "collectables_use_singular", null)
        } else {
            useItem.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_use_plural, "collectables_use_plural", null)
        }

        refreshHeaderView()
        refreshFooterView()
        refreshAttemptsView()
    }

    /**
     * With a limit of 3, the first display reads as a plural total with no icon, 2 remaining reads
     * as plural remaining with the incorrect icon, and 1 remaining uses the singular remaining
     * text. A limit of 1 shows the singular total.
     */
    private fun refreshAttemptsView(){
        if(!hasAttempts) {
            attemptsView.setVisibility(View.GONE)
            return
        }

        // Hiding only affects the display; hasAnotherAttempt still enforces the limit.
        if(taskGroupToUnlock?.prerequisite?.isHideUnlockAttempts ?: false){
            attemptsView.setVisibility(View.GONE)
            return
        }

        if(attemptsRemaining == attempts){
            if(attemptsRemaining != 1)
                attemptsTv.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.question_x_attempts_plural, "question_x_attempts_plural", attemptsRemaining)
            else
                attemptsTv.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.question_1_attempts_singular, "question_1_attempts_singular", attemptsRemaining)
            incorrectIv.visibility = View.GONE
        }else{
            if(attemptsRemaining != 1)
                attemptsTv.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.question_x_attempts_remaining_plural, "question_x_attempts_remaining_plural", attemptsRemaining)
            else
                attemptsTv.text = StringTranslator.getInstance(activity).localizedStringForKey(R.string.question_1_attempts_remaining_singular, "question_1_attempts_remaining_singular", attemptsRemaining)
            incorrectIv.visibility = View.VISIBLE
        }

    }

    private fun refreshFooterView() {
        if(useItem != null) {
            // The button is enabled only when the selection count equals the required count. When
            // a task group has no prerequisite, 0 is required, so the button works only with
            // nothing selected, and hasCorrectItems then returns true.
            val enabled = (requiredCollectables?.size ?: 0) == (selectedCollectables?.size ?: 0)

            with(useItem) {
                isClickable = enabled
                isEnabled = enabled
            }
            if(enabled)
                useItem.alpha = 1.0f
            else
                useItem.alpha = 0.5f
        }

    }



    private fun refreshHeaderView() {
        title.text = topTitle()
        description.text = topSubtitle()
    }

    /**
     * A selection takes priority and uses the last picked item's unlocked title when it is
     * unlocked and the title is non-empty, otherwise its name. With no selection, the prompt
     * depends on the required count: more than one, exactly one, or none/null for the plain list
     * title.
     */
    fun topTitle(): String? {
        if(selectedCollectables != null && selectedCollectables!!.isNotEmpty()){
            val desiredCollectable = selectedCollectables!!.last()
            if(desiredCollectable.unlocked && desiredCollectable.unlockedTitle.isNotEmpty())
                return desiredCollectable.unlockedTitle
            else
                return desiredCollectable.name
        }else if(requiredCollectables != null && requiredCollectables!!.size > 1)
            return StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_select_title_plural, "collectables_select_title_plural", null)
        else if(requiredCollectables != null && requiredCollectables!!.size == 1)
            return StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_select_title_singular, "collectables_select_title_singular", null)
        return StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_list_title, "collectables_list_title", null)

    }

    /**
     * Follows topTitle's branching. An unlocked item shows its unlocked description, and a locked
     * one shows its hint. If that text is empty, it falls back to the select hint in unlock mode
     * or the list hint in viewer mode.
     */
    private fun topSubtitle(): String? {
        if(selectedCollectables != null && selectedCollectables!!.isNotEmpty()){
            val desiredCollectable = selectedCollectables!!.last()
            if(desiredCollectable.unlocked){
                if(desiredCollectable.unlockedDescription.isNotEmpty())
                    return desiredCollectable.unlockedDescription
                else
                    if(requiredCollectables != null)
                        return StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_select_hint, "collectables_select_hint", null)
                    else
                        return StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_list_hint, "collectables_list_hint", null)
            }else{
                if(desiredCollectable.hint.isNotEmpty())
                    return desiredCollectable.hint
                else
                    if(requiredCollectables != null)
                        return StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_select_hint, "collectables_select_hint", null)
                    else
                        return StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_list_hint, "collectables_list_hint", null)
            }

        } else if(requiredCollectables != null && requiredCollectables!!.size > 1)
            return StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_select_subtitle_plural, "collectables_select_subtitle_plural", null)
        else if(requiredCollectables != null && requiredCollectables!!.size == 1)
            return StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_select_subtitle_singular, "collectables_select_subtitle_singular", null)
        return StringTranslator.getInstance(activity).localizedStringForKey(R.string.collectables_list_subtitle, "collectables_list_subtitle", null)
    }

    /**
     * Picks white text on a dark theme colour and black otherwise, so the title and description
     * stay readable on the background set in onCreateView.
     */
    private fun accentColour(): Int {
        val isDark = CommonUtils.isColorDark(
                Color.parseColor(
                        GameManager.getInstance(activity).currentTheme.primaryColour))

        var textColor = activity?.resources?.getColor(R.color.black)
        if (isDark) {
            textColor = activity?.resources?.getColor(R.color.white)
        }

        return textColor!!

    }








    /**
     * Re-reads the prerequisite's collectables rather than using the cached field and matches them
     * by serverId. Every required item must appear in the selection, and a null requirement list
     * counts as correct. Extra picks are never reached, because refreshFooterView enables the
     * button only at an equal count.
     */
    private fun hasCorrectItems(): Boolean {
        val prereq = taskGroupToUnlock?.prerequisite
        val requiredItems = prereq?.getCollectables(activity)

        var hasItems = true
        if(requiredItems != null) {
            for (c in requiredItems) {
                val have = selectedCollectables?.any { collectable -> collectable.serverId == c.serverId } ?: false
                if (!have)
                    hasItems = false
            }
        }
        return hasItems
    }

    /**
     * Needs more than one remaining, so the last attempt is final: a wrong pick with 1 left ends
     * the attempts. The non-null assertion relies on updateUi setting attemptsRemaining whenever
     * hasAttempts is true.
     */
    private fun hasAnotherAttempt(): Boolean {
        if (hasAttempts && attemptsRemaining!! > 1)
            return true
        return false
    }

    /**
     * Does nothing when there is no task group; otherwise unlocks and activates it by server id.
     */
    private fun unlockTaskGroup() {
        val taskGroup = taskGroupToUnlock
        if (taskGroup != null)
            TaskGroupManager.unlockAndActivateTaskGroup(activity, taskGroup.serverId)
    }

    /**
     * Order of steps: spend the attempt, shake, start a fresh empty selection, update the counter,
     * then rebuild the grids from that empty selection. The final refreshes reset the header and
     * disable the use button again whenever items are required.
     */
    private fun decrementAttempt() {

        attemptsRemaining = attemptsRemaining?.dec()

        animationRejection()

        selectedCollectables = ArrayList()

        refreshAttemptsView()

        val handler = Handler(Looper.getMainLooper())
        handler.post {
            (collectablesGridView.adapter as GridAdapter).notifyDataSetChanged()
            collectablesGridView.adapter = GridAdapter(requireActivity(), collectables as ArrayList<Collectable>, null, false, false, false, false)
            collectablesGridView.invalidate()

            (featuredGridView.adapter as GridAdapter).notifyDataSetChanged()
            if (requiredCollectables != null) {
                featuredGridView.numColumns = requiredCollectables!!.size
                featuredGridView.adapter = GridAdapter(requireActivity(), requiredCollectables!!, null, true, true, false, false)
            } else {
                featuredGridView.numColumns = 1
                featuredGridView.adapter = GridAdapter(requireActivity(), selectedCollectables!!, null, true, false, false, false)
            }

            featuredGridView.invalidate()
        }

        refreshHeaderView()
        refreshFooterView()
    }

    /**
     * Shakes the featured area to signal the wrong pick; the animation is loaded from resources on
     * each call.
     */
    private fun animationRejection() {
        val shake = AnimationUtils.loadAnimation(activity,
                R.anim.shake)
        featuredView.startAnimation(shake)
    }

}
