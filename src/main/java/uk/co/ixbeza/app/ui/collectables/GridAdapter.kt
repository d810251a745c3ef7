/*
 * Builds the cells of an Android grid of collectables, deciding for each position which item or
 * placeholder to show, whether the cell can be tapped, and how it is drawn. getItem is the hub:
 * getCount fixes how many positions exist, while isEnabled and getView both ask getItem what sits
 * at a position, and a non-Collectable result (the "empty" string) is drawn as a blob placeholder.
 * The constructor flags pick between a compact featured strip, whose cell size shrinks as the
 * collectable list grows, and a full grid of rounded tiles. Selection is read from
 * selectedCollectables, matched by serverId, and shown as a stroked border. Images come from the
 * CDN through Picasso, and fills follow the current theme's primaryColour from GameManager.
 */
package uk.co.ixbeza.app.ui.collectables

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import com.squareup.picasso.Picasso

import kotlin.math.ceil

import uk.co.ixbeza.app.BuildConfig
import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.data.db.models.Collectable
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.utils.CommonUtils.dpToPx
import uk.co.ixbeza.app.utils.CommonUtils.isColorDark

/**
 * collectables is the pool being shown (in required mode, the set that must be filled).
 * selectedCollectables, which may be null, holds the current picks. lockSelection dims and
 * disables unselected cells, and canSelectLocked lets collectables that are not unlocked still be
 * enabled.
 */
class GridAdapter(
    private val context: Context,
    private val collectables: ArrayList<Collectable>,
    private val selectedCollectables: ArrayList<Collectable>?,
    private val featuredView: Boolean,
    val requiredCollectables: Boolean,
    private val lockSelection: Boolean,
    private val canSelectLocked: Boolean
) :
    BaseAdapter() {

    /**
     * Set once in init from the list size at construction. With 7 collectables, 3 per row gives
     * ceil(2.33) = 3 rows; with 6, 2 per row gives 3; with 0 the result is 0.
     */
    var numberOfCollectableRows: Int? = null

    init {
        // The count is converted to Double so the division keeps its fraction for ceil; integer
        // division would give 2 rows for 7 items instead of 3.
        val results = collectables.count().toDouble() / collectablesPerRow()
        numberOfCollectableRows = ceil(results).toInt()
    }

    /**
     * A featured view in required mode has one slot per required collectable. A featured view that
     * is not in required mode always has exactly one cell, whatever the selection holds. The plain
     * grid has one cell per collectable.
     */
    override fun getCount(): Int {
        return if (featuredView) {
            if (requiredCollectables) {
                collectables.count()
            } else {
                if (selectedCollectables != null) {
                    if (selectedCollectables.count() > 0) {
                        1
                    } else {
                        1
                    }
                } else {
                    1
                }
            }
        } else {
            collectables.count()
        }
    }

    /**
     * In featured required mode, slots fill from the left with the selection: with 3 required and
     * 1 selected, position 0 returns that selected collectable and positions 1 and 2 return
     * "empty". A featured single cell shows the collectable only when the list holds exactly one;
     * otherwise it shows the placeholder.
     */
    override fun getItem(position: Int): Any {
        return if (featuredView) {
            if (requiredCollectables) {
                if (selectedCollectables != null) {
                    if (position < selectedCollectables.size) {
                        selectedCollectables[position]
                    } else {
                        "empty"
                    }
                } else {
                    "empty"
                }
            } else {
                if (collectables.size == 1) {
                    collectables[0]
                } else {
                    "empty"
                }
            }
        } else {
            collectables[position]
        }
    }

    /**
     * Every position reports id 0, so item ids cannot tell cells apart.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    /**
     * The checks run in order: an already selected item is enabled first, then locked items are
     * refused unless canSelectLocked, then lockSelection decides. With lockSelection set, only
     * items already in the selection can be tapped.
     */
    override fun isEnabled(position: Int): Boolean {

        val locked = lockSelection
        val item = getItem(position)


        val isItem = (item is Collectable)
        // Membership is by serverId, not object identity, and a null selection counts as not
        // added. A placeholder string is never counted as added.
        val hasBeenAdded: Boolean = isItem && (selectedCollectables?.any { it.serverId == (item as Collectable).serverId }
            ?: false)

        // A selected cell stays enabled even when lockSelection or the locked state would
        // otherwise disable it.
        if (hasBeenAdded) {
            return true
        }
        // Only a Collectable whose unlocked flag is false is refused here; the "empty" placeholder
        // falls through to the lockSelection check.
        if (!canSelectLocked) {
            if (isItem) {
                if (!(item as Collectable).unlocked) {
                    return false
                }
            }
        }

        if (!locked) {
            return true
        }

        return false
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Recycled views arrive with the previous position's state, so alpha, background and image
        // are set again on every path below.
        var gridView = convertView
        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        if (gridView == null) {
            gridView = inflater.inflate(R.layout.collectable_grid_item, null)
        }

        val imageView: ImageView = gridView?.findViewById(R.id.imgView1) as ImageView
        val item = getItem(position)

        // Color.parseColor throws IllegalArgumentException if the theme colour string is
        // malformed.
        gridView.setBackgroundColor(Color.parseColor(GameManager.getInstance(context).currentTheme.primaryColour))

        // Reset because an earlier bind of this recycled view may have dimmed it to 0.5.
        imageView.alpha = 1.0f

        // Width in dp that the featured strip shares among its cells. For example, 4 collectables
        // give 180 / 4 = 45 dp per cell, and 7 give 25 dp under integer division.
        var gridViewLength = 180
        // Stays empty unless an asset key is found; the empty value makes the Picasso step at the
        // end cancel rather than load.
        var imgLocation = ""
        val locked = lockSelection


        val isItem = (item is Collectable)
        var hasBeenAdded = false
        // In required mode, "added" means the item belongs to the required pool. Otherwise it
        // means the item is in the user's selection.
        if (requiredCollectables) {
            hasBeenAdded = isItem && collectables.any { it.serverId == (item as Collectable).serverId }
        } else {
            hasBeenAdded =
                isItem && (selectedCollectables?.any { it.serverId == (item as Collectable).serverId }
                    ?: false)
        }

        var count = 1
        // With zero or one collectable the single cell gets 150 dp, and count stays 1 so the
        // division below cannot divide by zero.
        if (collectables.size == 1 || collectables.size == 0) {
            count = 1
            gridViewLength = 150
        } else {
            count = collectables.size
        }

        // A real collectable is drawn with its own styling unless it is a required-mode item that
        // matches nothing in the pool; that case, like the placeholder string, goes to the blob
        // branch.
        if (isItem && (requiredCollectables && hasBeenAdded || !requiredCollectables)) {
            if ((item as Collectable).unlocked) {


                // Without an unlocked asset the local blob image is shown, and imgLocation stays
                // empty so no remote load replaces it.
                if (item.unlockedAsset != null) {
                    imgLocation = item.unlockedAsset!!.s3Key
                } else {
                    imageView.setImageResource(R.drawable.collectable_blob)
                }

                if (featuredView) {

                    if (requiredCollectables) {

                        // The Elvis operator binds tighter than ==, so a null selection counts as
                        // size 0. When every required slot is filled (for example, 3 of 3), each
                        // cell gains the highlight border.
                        if (selectedCollectables?.size ?: 0 == collectables.size) {
                            val layoutParams = imageView.layoutParams
                            layoutParams.width = dpToPx(context, gridViewLength / count)
                            layoutParams.height = dpToPx(context, gridViewLength / count)
                            imageView.layoutParams = layoutParams

                            // The radius equals the cell size, which exceeds half the side, so the
                            // tile is drawn as a circle.
                            val radius = dpToPx(context, gridViewLength / count)

                            val borderThickness = dpToPx(context, 5)

                            // Create the GradientDrawable programmatically
                            val rectShape = GradientDrawable()
                            rectShape.setColor(accentColour())
                            rectShape.cornerRadius = radius.toFloat()
                            rectShape.setStroke(borderThickness, highlightColor())

                            imageView.background = rectShape
                        } else {
                            val layoutParams = imageView.layoutParams
                            layoutParams.width = dpToPx(context, gridViewLength / count)
                            layoutParams.height = dpToPx(context, gridViewLength / count)
                            imageView.layoutParams = layoutParams

                            val radius = dpToPx(context, gridViewLength / count)

                            // Create the GradientDrawable programmatically
                            val rectShape = GradientDrawable()
                            rectShape.setColor(accentColour())
                            rectShape.cornerRadius = radius.toFloat()

                            imageView.background = rectShape
                        }
                    } else {
                        val layoutParams = imageView.layoutParams
                        layoutParams.width = dpToPx(context, gridViewLength / count)
                        layoutParams.height = dpToPx(context, gridViewLength / count)
                        imageView.layoutParams = layoutParams

                        val radius = dpToPx(context, gridViewLength / count)

                        // Create the GradientDrawable programmatically
                        val rectShape = GradientDrawable()
                        rectShape.setColor(accentColour())
                        rectShape.cornerRadius = radius.toFloat()

                        imageView.background = rectShape
                    }
                } else {
                    // In the full grid, selected tiles get a 5 dp highlight stroke. Unselected
                    // tiles are dimmed to half opacity while lockSelection is set.
                    if (hasBeenAdded) {
                        val radius = dpToPx(context, 10)
                        val borderThickness = dpToPx(context, 5)

                        // Create the GradientDrawable programmatically
                        val rectShape = GradientDrawable()
                        rectShape.setColor(accentColour()) // accent colour
                        rectShape.cornerRadius = radius.toFloat()
                        rectShape.setStroke(borderThickness, highlightColor())

                        imageView.background = rectShape
                    } else {
                        val radius = dpToPx(context, 10)

                        // Create the GradientDrawable programmatically
                        val rectShape = GradientDrawable()
                        rectShape.setColor(accentColour()) // accent colour
                        rectShape.cornerRadius = radius.toFloat()

                        imageView.background = rectShape

                        if (locked) {
                            imageView.alpha = 0.5f
                        }
                    }
                }
            } else {
                // Locked collectables use their lockedAsset key and a light grey fill instead of
                // the accent colour, with the same size and border rules as the unlocked path.
                if (item.lockedAsset != null) {
                    imgLocation = item.lockedAsset!!.s3Key
                } else {
                    imageView.setImageResource(R.drawable.collectable_blob)
                }

                if (featuredView) {

                    if (requiredCollectables) {

                        // As in the unlocked path, a full selection adds the highlight border to
                        // every featured cell.
                        if (selectedCollectables?.size ?: 0 == collectables.size) {
                            val layoutParams = imageView.layoutParams
                            layoutParams.width = dpToPx(context, gridViewLength / count)
                            layoutParams.height = dpToPx(context, gridViewLength / count)
                            imageView.layoutParams = layoutParams

                            val radius = dpToPx(context, gridViewLength / count)

                            // Create the GradientDrawable programmatically
                            val rectShape = GradientDrawable()
                            val borderThickness = dpToPx(context, 5)
                            rectShape.setColor(context.resources.getColor(R.color.light_grey_background))  // light grey color
                            rectShape.cornerRadius = radius.toFloat()
                            rectShape.setStroke(borderThickness, highlightColor())


                            imageView.background = rectShape
                        } else {
                            val layoutParams = imageView.layoutParams
                            layoutParams.width = dpToPx(context, gridViewLength / count)
                            layoutParams.height = dpToPx(context, gridViewLength / count)
                            imageView.layoutParams = layoutParams

                            val radius = dpToPx(context, gridViewLength / count)

                            // Create the GradientDrawable programmatically
                            val rectShape = GradientDrawable()
                            rectShape.setColor(context.resources.getColor(R.color.light_grey_background))  // light grey color
                            rectShape.cornerRadius = radius.toFloat()


                            imageView.background = rectShape
                        }
                    } else {
                        val layoutParams = imageView.layoutParams
                        layoutParams.width = dpToPx(context, gridViewLength / count)
                        layoutParams.height = dpToPx(context, gridViewLength / count)
                        imageView.layoutParams = layoutParams

                        val radius = dpToPx(context, gridViewLength / count)

                        // Create the GradientDrawable programmatically
                        val rectShape = GradientDrawable()
                        rectShape.setColor(context.resources.getColor(R.color.light_grey_background))  // light grey color
                        rectShape.cornerRadius = radius.toFloat()


                        imageView.background = rectShape
                    }
                } else {
                    // The same selected and dimmed treatment as in the unlocked grid, but on a
                    // grey fill.
                    if (hasBeenAdded) {
                        val radius = dpToPx(context, 10)
                        val borderThickness = dpToPx(context, 5)

                        // Create the GradientDrawable programmatically
                        val rectShape = GradientDrawable()
                        rectShape.setColor(context.resources.getColor(R.color.light_grey_background))  // light grey color
                        rectShape.cornerRadius = radius.toFloat()
                        rectShape.setStroke(borderThickness, highlightColor())

                        imageView.background = rectShape
                    } else {
                        val radius = dpToPx(context, 10)

                        // Create the GradientDrawable programmatically
                        val rectShape = GradientDrawable()
                        rectShape.setColor(context.resources.getColor(R.color.light_grey_background))  // light grey color
                        rectShape.cornerRadius = radius.toFloat()

                        imageView.background = rectShape

                        if (locked) {
                            imageView.alpha = 0.5f
                        }
                    }
                }
            }
        } else {
            // Placeholder path: the blob image is set first and is replaced only if an asset key
            // is found below.
            imageView.setImageResource(R.drawable.collectable_blob)

            if (featuredView) {

                // In required mode, this highlights the next slot to fill (selection size equals
                // position) or every slot once the selection is complete. With 2 of 4 selected,
                // position 2 gets the border and position 3 falls to the borderless branch.
                if (requiredCollectables && (selectedCollectables?.size ?: 0 == position || selectedCollectables?.size ?: 0 == collectables.size)) {
                    // isItem is true here only for a required-mode collectable that matched
                    // nothing in the pool; it still shows its own locked or unlocked asset.
                    if (isItem && selectedCollectables?.size ?: 0 > 0) {

                        if ((item as Collectable).unlocked) {
                            if (item.unlockedAsset != null) {
                                imgLocation = item.unlockedAsset!!.s3Key
                            }
                        } else {
                            if (item.lockedAsset != null) {
                                imgLocation = item.lockedAsset!!.s3Key
                            }
                        }

                        val layoutParams = imageView.layoutParams
                        layoutParams.width = dpToPx(context, gridViewLength / count)
                        layoutParams.height = dpToPx(context, gridViewLength / count)
                        imageView.layoutParams = layoutParams

                        val radius = dpToPx(context, gridViewLength / count)

                        val borderThickness = dpToPx(context, 5)

                        // Create the GradientDrawable programmatically
                        val rectShape = GradientDrawable()
                        rectShape.setColor(accentColour())
                        rectShape.cornerRadius = radius.toFloat()
                        rectShape.setStroke(borderThickness, highlightColor())

                        imageView.background = rectShape
                    } else {
                        val layoutParams = imageView.layoutParams
                        layoutParams.width = dpToPx(context, gridViewLength / count)
                        layoutParams.height = dpToPx(context, gridViewLength / count)
                        imageView.layoutParams = layoutParams

                        val radius = dpToPx(context, gridViewLength / count)
                        val borderThickness = dpToPx(context, 5)

                        // Create the GradientDrawable programmatically
                        val rectShape = GradientDrawable()
                        rectShape.setColor(accentColour())
                        rectShape.cornerRadius = radius.toFloat()
                        rectShape.setStroke(borderThickness, highlightColor())

                        imageView.background = rectShape
                    }
                } else {
                    // Cells that are not the next slot to fill, and the single cell of a
                    // non-required featured view, are drawn without a border.
                    if (isItem && selectedCollectables?.size ?: 0 > 0) {

                        if ((item as Collectable).unlocked) {
                            if (item.unlockedAsset != null) {
                                imgLocation = item.unlockedAsset!!.s3Key
                            }
                        } else {
                            if (item.lockedAsset != null) {
                                imgLocation = item.lockedAsset!!.s3Key
                            }
                        }

                        val layoutParams = imageView.layoutParams
                        layoutParams.width = dpToPx(context, gridViewLength / count)
                        layoutParams.height = dpToPx(context, gridViewLength / count)
                        imageView.layoutParams = layoutParams

                        // A fixed 150 dp radius is at least half of any cell size computed here,
                        // so these tiles are also drawn as circles.
                        val radius = dpToPx(context, 150)

                        // Create the GradientDrawable programmatically
                        val rectShape = GradientDrawable()
                        rectShape.setColor(accentColour()) // accent colour
                        rectShape.cornerRadius = radius.toFloat()

                        imageView.background = rectShape
                    } else {
                        val layoutParams = imageView.layoutParams
                        layoutParams.width = dpToPx(context, gridViewLength / count)
                        layoutParams.height = dpToPx(context, gridViewLength / count)
                        imageView.layoutParams = layoutParams

                        val radius = dpToPx(context, 150)

                        // Create the GradientDrawable programmatically
                        val rectShape = GradientDrawable()
                        rectShape.setColor(accentColour())
                        rectShape.cornerRadius = radius.toFloat()

                        imageView.background = rectShape
                    }
                }
            } else {
                // The stroke uses the same accent colour as the fill, so it widens the tile
                // without a visible contrasting border.
                val radius = dpToPx(context, 20)
                val borderThickness = dpToPx(context, 5)

                // Create the GradientDrawable programmatically
                val rectShape = GradientDrawable()
                rectShape.setColor(accentColour()) // accent colour
                rectShape.cornerRadius = radius.toFloat()
                rectShape.setStroke(borderThickness, accentColour())

                imageView.background = rectShape

                if (locked) {
                    imageView.alpha = 0.5f
                }
            }
        }

        // The key is appended to BuildConfig.CDN_URL; fit and centerCrop scale the image to the
        // view's measured size.
        if (imgLocation.length > 0) {
            Picasso.get()
                .load(BuildConfig.CDN_URL + imgLocation)
                .fit()
                .centerCrop()
                .into(imageView)
        } else {
            // Cancelling stops a pending load, started when this recycled view showed another
            // position, from overwriting the blob image.
            Picasso.get().cancelRequest(imageView)
        }

        return gridView
    }

    /**
     * Below 8 items, an even count gives 2 per row and an odd count gives 3, so 4 items make 2
     * full rows and 5 make rows of 3 and 2. From 8 items up, rows always hold 3.
     */
    private fun collectablesPerRow(): Int {
        return if (collectables.count() < 8) {
            if (collectables.count() % 2 == 0) {
                2
            } else {
                3
            }
        } else {
            3
        }
    }

    /**
     * The fill colour contrasts with the theme background: white on a dark primary colour and
     * black on a light one. The theme colour is parsed again on each call.
     */
    private fun accentColour(): Int {

        val isDark = isColorDark(
            Color.parseColor(
                GameManager.getInstance(context).currentTheme.primaryColour
            )
        )
        if (isDark) {
            return context.resources.getColor(R.color.white)
        } else {
            return context.resources.getColor(R.color.black)
        }
    }

    /**
     * A fixed colour used for every selection and next-slot border stroke.
     */
    private fun highlightColor(): Int {
        return Color.parseColor("#14B793")
    }
}
