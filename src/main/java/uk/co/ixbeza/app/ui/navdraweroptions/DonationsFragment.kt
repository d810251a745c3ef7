/*
 * Shows a fundraising goal page built from the current game's GoalPageStatus: a progress pie
 * chart, two total lines, an optional call-to-action button and six fixed list entries with
 * images. When the fragment is created and each time it is unhidden, syncAndReload fetches the
 * status from the REST service, stores it on the current game, writes it through the ORMLite DAO
 * and then calls reload(true). onCreateView calls reload(false) so a status already held is drawn
 * at once without an error dialog. The binding exists only between onCreateView and onDestroyView,
 * and reload returns early outside that window, so a late network callback leaves the view
 * untouched.
 */
package uk.co.ixbeza.app.ui.navdraweroptions

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.j256.ormlite.android.apptools.OpenHelperManager
import com.squareup.picasso.Picasso
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import uk.co.ixbeza.app.BuildConfig
import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.db.DatabaseHelper
import uk.co.ixbeza.app.data.db.models.GoalPageStatus
import uk.co.ixbeza.app.data.network.RESTClient
import uk.co.ixbeza.app.data.network.RESTService
import uk.co.ixbeza.app.databinding.FragmentDonationsBinding
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.ui.main.MainMenuActivity
import uk.co.ixbeza.app.utils.StringTranslator

class DonationsFragment : Fragment() {
    private var _binding: FragmentDonationsBinding? = null
    /**
     * Set in onCreate; the page getter and reload both read it, so neither may run before
     * onCreate.
     */
    lateinit var mGameManager: GameManager

    /**
     * Re-reads the current game on every access rather than caching, so each page!! in reload
     * reads whatever status the game manager holds at that moment.
     */
    private val page: GoalPageStatus?
        get() = mGameManager.currentGame.goalPageStatus

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mGameManager = GameManager.getInstance(activity)
        // The request starts before any view exists; if it finishes first, reload returns at its
        // binding check and onCreateView later draws the stored result.
        syncAndReload()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentDonationsBinding.inflate(inflater, container, false)
        // False because the sync started in onCreate will call reload(true) when it settles, so
        // the missing-data dialog is left to that call.
        reload(false)

        return binding.root
    }

    /**
     * Every outcome (success, unsuccessful status, null body or transport failure) ends in
     * reload(true). On failure the last status held in memory is redrawn, and if there is none the
     * dialog appears.
     */
    private fun syncAndReload() {
        val accessToken = mGameManager.currentPlayer.accessToken
        RESTClient.getClient().create(RESTService::class.java)
            .getGoalPage(accessToken)
            .enqueue(object : Callback<GoalPageStatus> {
                override fun onResponse(
                    call: Call<GoalPageStatus>,
                    response: Response<GoalPageStatus>
                ) {
                    if (response.isSuccessful && response.body() != null) {
                        // The helper is obtained for this single update and released straight
                        // after it, keeping getHelper and releaseHelper paired.
                        val helper = OpenHelperManager.getHelper(
                            activity,
                            DatabaseHelper::class.java
                        )
                        val currentGame = mGameManager.currentGame
                        currentGame.goalPageStatus = response.body()
                        // The new status is written back to the stored game record as well as
                        // being held on the in-memory game object.
                        helper.gameDataDao.update(currentGame)
                        OpenHelperManager.releaseHelper()
                        reload(true)
                    } else {
                        reload(true)
                    }
                }

                override fun onFailure(call: Call<GoalPageStatus>, t: Throwable) {
                    reload(true)
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding makes reload's early return apply to callbacks that arrive after
        // the view is gone.
        _binding = null
    }

    /**
     * Throws while _binding is null; it is read only in onCreateView after inflation and in reload
     * after its null check.
     */
    private val binding get() = _binding!!

    /**
     * When the fragment is switched with show and hide, this refetches the status each time it
     * becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            syncAndReload()
        }
    }

    /**
     * With errorIfNotFound set, a missing status produces a dialog; otherwise nothing is drawn or
     * changed. Without a view (before onCreateView or after onDestroyView) nothing happens.
     */
    fun reload(errorIfNotFound: Boolean) {
        if (_binding == null) return
        val goalPageStatus = mGameManager.currentGame.goalPageStatus
        if (goalPageStatus == null) {
            if (errorIfNotFound) {
                val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(requireActivity())
                alertDialogBuilder.setTitle(
                    StringTranslator.getInstance(activity)
                        .localizedStringForKey(R.string.goal_page_no_data_title,"goal_page_no_data_title", null)
                )
                alertDialogBuilder.setMessage(
                    StringTranslator.getInstance(activity)
                        .localizedStringForKey(R.string.goal_page_no_data_message,"goal_page_no_data_message", null)
                )
                // The button navigates only when the host is a MainMenuActivity; under any other
                // host it just closes the dialog.
                alertDialogBuilder.setPositiveButton(
                    StringTranslator.getInstance(activity)
                        .localizedStringForKey(R.string.goal_page_no_data_cta,"goal_page_no_data_cta", null),
                    DialogInterface.OnClickListener { _, _ ->
                        if (activity is MainMenuActivity) {
                            (activity as MainMenuActivity).loadMap()
                        }
                    })
                alertDialogBuilder.show()
            }
        } else {
            // page reads the same value as goalPageStatus, which was just found non-null, so this
            // mainly guards the page!! uses below.
            if(page == null) return
            // With no top asset key the image view is hidden, so an image loaded earlier does not
            // stay on screen.
            if (page!!.topAsset?.s3Key != null) {
                Picasso.get().load(BuildConfig.CDN_URL + page!!.topAsset!!.s3Key)
                    .into(binding.topImageView)
                binding.topImageView.visibility = View.VISIBLE
            } else {
                binding.topImageView.visibility = View.GONE
            }

            // Example: a total of 250 against a target of 1000 gives 25.0, so the slices are 25
            // and 75. A zero target with a positive total gives infinity, which the clamp below
            // turns into 100.
            var percentage = (page!!.total.toFloat() / page!!.target.toFloat()) * 100.0f

            // The pie chart cannot show more than a full circle
            if (percentage > 100.0f) {
                percentage = 100.0f
            }

            // The two slices always sum to 100: first the raised share, then the remainder.
            binding.pieChart.setDataPoints(floatArrayOf(percentage, (100 - percentage)))
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // page.colour must be a form it accepts, such as #RRGGBB. The fixed grey colours the
            // remaining slice.
            binding.pieChart.setSliceColor(
                intArrayOf(
                    Color.parseColor(page!!.colour),
                    Color.parseColor("#edf2f7")
                )
            )

            binding.amountRaisedTv.text = page!!.totalLine1
            binding.amountTv.text = page!!.totalLine2

            // The button shows only for non-empty text. Its rounded dark background, with a stroke
            // in the same colour, is rebuilt on every reload.
            if (page!!.totalLineCtaText == null || page!!.totalLineCtaText.isEmpty()) {
                binding.ctaButton.visibility = View.GONE
            } else {
                val bgColour: Int = Color.rgb(76, 78, 80)
                val shape = GradientDrawable()
                shape.setColor(bgColour)
                shape.cornerRadius = 40f
                shape.setStroke(2, bgColour)
                binding.ctaButton.background = shape
                binding.ctaButton.text = page!!.totalLineCtaText
                binding.ctaButton.visibility = View.VISIBLE
            }

            // The listener is set whether or not the button is visible. The URL is read from page
            // at tap time, so it follows the status current at that moment.
            binding.ctaButton.setOnClickListener {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(page?.totalLineCtaUrl)
                    )
                );
            }

            binding.title1Tv.text = page?.listTitle1
            binding.title2Tv.text = page?.listTitle2

            binding.name1Tv.text = page?.listTitleItem1Line1
            binding.amount1Tv.text = page?.listTitleItem1Line2
            // The corner radius is half the view's current width. Before layout the width is 0,
            // which gives square corners. Without a key the image view is left unchanged, unlike
            // the top image, which is hidden.
            if (page!!.listTitleItem1Asset?.s3Key != null) {
                Picasso.get()
                    .load(BuildConfig.CDN_URL + page!!.listTitleItem1Asset!!.s3Key)
                    .transform(
                        RoundedCornersTransformation(
                            binding.item1Iv.width / 2,
                            0
                        )
                    ).fit().centerCrop()
                    .into(binding.item1Iv)
            }

            // Entries 2 to 6 repeat entry 1's pattern, each bound to its own name, amount and
            // image views.
            binding.name2Tv.text = page?.listTitleItem2Line1
            binding.amount2Tv.text = page?.listTitleItem2Line2
            if (page!!.listTitleItem2Asset?.s3Key != null) {
                Picasso.get()
                    .load(BuildConfig.CDN_URL + page!!.listTitleItem2Asset!!.s3Key)
                    .transform(RoundedCornersTransformation(binding.item2Iv.width / 2, 0)).fit()
                    .centerCrop().into(binding.item2Iv)
            }

            binding.name3Tv.text = page?.listTitleItem3Line1
            binding.amount3Tv.text = page?.listTitleItem3Line2
            if (page!!.listTitleItem3Asset?.s3Key != null) {
                Picasso.get()
                    .load(BuildConfig.CDN_URL + page!!.listTitleItem3Asset!!.s3Key)
                    .transform(RoundedCornersTransformation(binding.item3Iv.width / 2, 0)).fit()
                    .centerCrop().into(binding.item3Iv)
            }

            binding.name4Tv.text = page?.listTitleItem4Line1
            binding.amount4Tv.text = page?.listTitleItem4Line2
            if (page!!.listTitleItem4Asset?.s3Key != null) {
                Picasso.get()
                    .load(BuildConfig.CDN_URL + page!!.listTitleItem4Asset!!.s3Key)
                    .transform(
                        RoundedCornersTransformation(
                            binding.item4Iv.width / 2,
                            0
                        )
                    ).fit()
                    .centerCrop().into(binding.item4Iv)
            }

            binding.name5Tv.text = page?.listTitleItem5Line1
            binding.amount5Tv.text = page?.listTitleItem5Line2
            if (page!!.listTitleItem5Asset?.s3Key != null) {
                Picasso.get()
                    .load(BuildConfig.CDN_URL + page!!.listTitleItem5Asset!!.s3Key)
                    .transform(
                        RoundedCornersTransformation(
                            binding.item5Iv.width / 2,
                            0
                        )
                    ).fit()
                    .centerCrop().into(binding.item5Iv)
            }

            // Entry 6 is the last of the fixed slots. A null field sets empty text on its
            // TextView.
            binding.name6Tv.text = page?.listTitleItem6Line1
            binding.amount6Tv.text = page?.listTitleItem6Line2
            if (page!!.listTitleItem6Asset?.s3Key != null) {
                Picasso.get()
                    .load(BuildConfig.CDN_URL + page!!.listTitleItem6Asset!!.s3Key)
                    .transform(
                        RoundedCornersTransformation(
                            binding.item6Iv.width / 2,
                            0
                        )
                    ).fit()
                    .centerCrop().into(binding.item6Iv)
            }
        }
    }
}
