/*
 * Shows the reward screen for a collectable. In onCreate it looks up a collectable by the integer
 * server id in the fragment arguments and unlocks it straight away, before any view exists.
 * onCreateView then fills the image, titles, description and labels from that collectable, or from
 * translated default strings where fields are missing. Colours come from the current theme's
 * primary colour, and accentColour picks white or black text to contrast with it. Both buttons
 * pass the same STEP_COMPLETE result to the host, so the fragment only works inside a
 * TaskActivity.
 */
package uk.co.ixbeza.app.ui.collectables

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.squareup.picasso.Picasso
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import uk.co.ixbeza.app.BuildConfig
import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.db.models.Collectable
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.ui.steps.TaskActivity
import uk.co.ixbeza.app.utils.CommonUtils
import uk.co.ixbeza.app.utils.StringTranslator
import uk.co.ixbeza.app.zzunused.FontHelper

class AwardCollectableFragment : Fragment() {
    var collectableToUnlock: Collectable? = null

    /**
     * Argument key for the collectable's server id; whoever builds the arguments Bundle must use
     * this same string.
     */
    private var COLLECTABLE_SERVER_ID = "collectableServerID"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Bundle.getInt returns 0 when the key is absent. The id is null only when there are no
        // arguments at all, so a missing key still triggers a lookup with id 0.
        var collectableServerId = arguments?.getInt(COLLECTABLE_SERVER_ID)
        collectableToUnlock = null
        if (collectableServerId != null) {
            collectableToUnlock =
                Collectable.getCollectableByServerId(activity as Context, collectableServerId)
        }

        // This runs on every onCreate, so if the fragment is recreated the collectable is unlocked
        // again.
        collectableToUnlock?.unlock(activity as Context)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_award_collectable, container, false)

        // Color.parseColor throws IllegalArgumentException if the theme's primaryColour string
        // cannot be parsed.
        view.setBackgroundColor(Color.parseColor(GameManager.getInstance(activity as Context).currentTheme.primaryColour))

        val imageView = view.findViewById<ImageView>(R.id.collectableIv)

        val titleTv = view.findViewById<TextView>(R.id.collectableTitle)

        val descriptionTv = view.findViewById<TextView>(R.id.collectableDescription)

        val addedTv = view.findViewById<TextView>(R.id.collectableAdded)

        val confirmButton = view.findViewById<Button>(R.id.btnConfirm)
        val collectablesButton = view.findViewById<Button>(R.id.btnGoToCollectables)

        val congratulationsTitle = view.findViewById<TextView>(R.id.titleCongratulations)

        // imageUrl stays empty when there is no unlocked asset, which skips the Picasso load
        // below. An asset whose key is empty also skips it, and the placeholder is not set in that
        // case either.
        var imageUrl = ""

        if (collectableToUnlock?.unlockedAsset != null) {
            imageUrl = collectableToUnlock!!.unlockedAsset.s3Key
        } else {
            imageView.setImageResource(R.drawable.collectable_blob)
        }

        if (imageUrl.isNotEmpty()) {
            // The key is appended directly to CDN_URL with no separator. The image is
            // centre-cropped to fill the view, with corner radius 8 and margin 0.
            Picasso.get().load(BuildConfig.CDN_URL + imageUrl)
                .transform(RoundedCornersTransformation(8, 0)).fit().centerCrop().into(imageView)
        }

        // A non-empty unlockedTitle goes into both title views. Otherwise the main title falls
        // back to name, and the congratulations header receives the null or empty unlockedTitle,
        // so it shows nothing.
        if (collectableToUnlock?.unlockedTitle != null && collectableToUnlock!!.unlockedTitle.length > 0) {
            titleTv.text = collectableToUnlock!!.unlockedTitle
            congratulationsTitle.text = collectableToUnlock!!.unlockedTitle
        } else {
            titleTv.text = collectableToUnlock?.name
            congratulationsTitle.text = collectableToUnlock?.unlockedTitle
        }


        // A null description and an empty one both end up showing the translated default subtitle.
        if (collectableToUnlock?.unlockedDescription != null) {
            if (collectableToUnlock!!.unlockedDescription.length > 0) {
                descriptionTv.text = collectableToUnlock!!.unlockedDescription
            } else {
                descriptionTv.text = StringTranslator.getInstance(activity as Context)
                    .localizedStringForKey(
                        R.string.collectable_default_subtitle,
                        "collectable_default_subtitle",
                        null
                    )
            }
        } else {
            descriptionTv.text = StringTranslator.getInstance(activity as Context)
                .localizedStringForKey(
                    R.string.collectable_default_subtitle,
                    "collectable_default_subtitle",
                    null
                )
        }

        addedTv.text = StringTranslator.getInstance(activity as Context).localizedStringForKey(
            R.string.added_to_collectables, "added_to_collectables", null
        )

        confirmButton.text = StringTranslator.getInstance(activity as Context)
            .localizedStringForKey(
                R.string.collectables_continue_action,
                "collectables_continue_action",
                null
            )

        titleTv.typeface = FontHelper.getBoldTypeFace(activity as Context)

        congratulationsTitle.typeface = FontHelper.getNormalTypeFace(activity as Context)

        descriptionTv.typeface = FontHelper.getNormalTypeFace(activity as Context)

        addedTv.typeface = FontHelper.getNormalTypeFace(activity as Context)

        confirmButton.typeface = FontHelper.getBoldTypeFace(activity as Context)

        titleTv.setTextColor(accentColour())
        congratulationsTitle.setTextColor(accentColour())
        descriptionTv.setTextColor(accentColour())
        addedTv.setTextColor(accentColour())

        confirmButton.setTextColor(Color.parseColor(GameManager.getInstance(activity as Context).currentTheme.primaryColour))
        confirmButton.setBackgroundColor(accentColour())

        // Both buttons send an identical result. The cast throws ClassCastException if the host
        // activity is not a TaskActivity.
        confirmButton.setOnClickListener {
            val resultBundle = Bundle()
            resultBundle.putString("RESULT", "STEP_COMPLETE")
            (activity as TaskActivity).proceed(resultBundle)
        }

        collectablesButton.setTextColor(Color.parseColor(GameManager.getInstance(activity as Context).currentTheme.primaryColour))
        collectablesButton.setBackgroundColor(accentColour())

        collectablesButton.setOnClickListener {
            val resultBundle = Bundle()
            resultBundle.putString("RESULT", "STEP_COMPLETE")
            (activity as TaskActivity).proceed(resultBundle)
        }

        return view
    }

    // White on a dark theme colour, black otherwise
    private fun accentColour(): Int {
        // The theme colour is re-parsed on every call, which happens six times per view build. The
        // resources!! below throws if the fragment is no longer attached to an activity.
        val isDark =
            CommonUtils.isColorDark(Color.parseColor(GameManager.getInstance(activity as Context).currentTheme.primaryColour))

        return if (isDark) {
            this.activity?.resources!!.getColor(R.color.white)
        } else {
            this.activity?.resources!!.getColor(R.color.black)
        }
    }


}
