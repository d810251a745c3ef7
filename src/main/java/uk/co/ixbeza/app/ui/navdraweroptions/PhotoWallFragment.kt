/*
 * Shows a photo wall: it fetches page 1 of PhotoWallData from the REST service on creation and
 * whenever the fragment is unhidden, then reload rebuilds a horizontal featured list and a
 * vertical task list from the stored photoWallData. Paging within one task is separate:
 * getNextPageDataForTask appends a page of responses to that task, then loadMoreTaskData hands the
 * stored task's responses at a position to the task adapter for a given row holder. photoWallData
 * is the shared state that both paths read and write. Item clicks open PhotoWallSelectionFragment
 * in the modal container under a fixed tag, and dismissSelection removes it by that tag.
 */
package uk.co.ixbeza.app.ui.navdraweroptions

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import uk.co.ixbeza.app.R
import uk.co.ixbeza.app.adapters.PhotoWallFeaturedAdapter
import uk.co.ixbeza.app.adapters.PhotoWallTaskAdapter
import uk.co.ixbeza.app.data.network.RESTClient
import uk.co.ixbeza.app.data.network.RESTService
import uk.co.ixbeza.app.data.network.models.PhotoWallData
import uk.co.ixbeza.app.databinding.FragmentPhotoWallBinding
import uk.co.ixbeza.app.managers.GameManager
import uk.co.ixbeza.app.ui.main.MainMenuActivity
import uk.co.ixbeza.app.utils.StringTranslator

class PhotoWallFragment : Fragment(), PhotoWallFeaturedAdapter.ItemClickListener,
    PhotoWallTaskAdapter.ItemClickListener, PhotoWallSelectionFragment.DismissListener {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws, so code that may run late checks _binding first.
     */
    private var _binding: FragmentPhotoWallBinding? = null
    private val binding get() = _binding!!

    lateinit var mGameManager: GameManager;

    /**
     * Replaced by each page 1 response and extended by later pages. reload and loadMoreTaskData
     * both render from it.
     */
    var photoWallData: PhotoWallData? = null;

    /**
     * Stays null until reload has data to show. loadMoreTaskData dereferences it with !!, so it
     * expects reload to have built the adapter already.
     */
    private var taskAdapter: PhotoWallTaskAdapter? = null
    lateinit var featuredAdapter: PhotoWallFeaturedAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set before getData, because getDataForPage reads the current player from it.
        mGameManager = GameManager.getInstance(activity);
        // The request starts before any view exists. The answer usually arrives later, and reload
        // then draws it if the view has been created by then.
        getData();
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPhotoWallBinding.inflate(inflater, container, false);
        // Passing false means a first render with no data yet stays blank instead of showing the
        // no-data dialog.
        reload(false);
        return binding.root;
    }


    override fun onDestroyView() {
        super.onDestroyView();
        // Clearing the binding lets reload detect that a late network callback has no view to draw
        // into.
        _binding = null;
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, page 1 is refetched and replaces the stored data
        // rather than adding to it.
        if (!hidden) {
            getData();
        }
    }

    private fun getData() {
        getDataForPage(1);
    }

    private fun getDataForPage(page: Int) {

        // With no player or token, nothing is requested and reload is not called, so no dialog
        // appears.
        if (mGameManager.getCurrentPlayer() == null || mGameManager.getCurrentPlayer().accessToken == null) return;
        val accessToken = mGameManager.getCurrentPlayer().accessToken;
        val apiService: RESTService = RESTClient.getClient()!!.create(
            RESTService::class.java
        )
        val call: Call<PhotoWallData> = apiService.getPhotoWallPage(page, accessToken)
        call.enqueue(object : Callback<PhotoWallData> {
            override fun onResponse(call: Call<PhotoWallData>, response: Response<PhotoWallData>) {
                if (response.isSuccessful && response.body() != null) {
                    // Page 1 replaces the data. A later page appends its tasks and takes its
                    // pageData, but only when data is already stored and its task list is
                    // non-null; otherwise that page is dropped.
                    if (page == 1) {
                        photoWallData = response.body()!!;
                    } else {
                        if (photoWallData != null) {
                            val data = response.body()!!
                            if (data.tasks != null) photoWallData!!.tasks?.addAll(data.tasks!!);
                            photoWallData!!.pageData = data.pageData;
                        }
                    }
                    // reload(true) runs on success, on an error response and on failure alike, so
                    // a missing or empty result shows the no-data dialog.
                    reload(true);
                } else {
                    reload(true);
                }
            }

            override fun onFailure(call: Call<PhotoWallData>, t: Throwable) {
                reload(true);
            }
        })
    }

    /**
     * Fetches one page of responses for a single task, keyed by its serverID, and merges them into
     * that task object. hasFinishedScrolling becomes true when the page comes back empty; for
     * example, page 3 returning zero responses marks the task as fully loaded.
     */
    fun getNextPageDataForTask(
        task: PhotoWallData.PhotoWallTask,
        page: Int,
        position: Int,
        holder: PhotoWallTaskAdapter.ViewHolder
    ) {

        if (mGameManager.getCurrentPlayer() == null || mGameManager.getCurrentPlayer().accessToken == null) return;
        val accessToken = mGameManager.getCurrentPlayer().accessToken;
        val apiService: RESTService = RESTClient.getClient()!!.create(
            RESTService::class.java
        )
        val call: Call<PhotoWallData.PhotoWallTask> =
            apiService.getPhotoWallPageForTask(task.serverID.toString(), page, accessToken)
        call.enqueue(object : Callback<PhotoWallData.PhotoWallTask> {
            override fun onResponse(
                call: Call<PhotoWallData.PhotoWallTask>,
                response: Response<PhotoWallData.PhotoWallTask>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    val responsedTask: PhotoWallData.PhotoWallTask = response.body()!!;

                    // When the task has no responses list yet, the new responses are not kept,
                    // although page and hasFinishedScrolling are still updated.
                    if (task.responses != null) task.responses!!.addAll(responsedTask.responses!!);
                    task.page = page;
                    task.hasFinishedScrolling = responsedTask.responses!!.size == 0;

                    // Replace the stored copy of this task with the updated one
                    var pos: Int? = null;
                    var i = 0;
                    // Linear search for the first stored task with the same serverID; it is
                    // replaced by the updated object. If none matches, the stored list is left
                    // unchanged.
                    for (existingTask in photoWallData?.tasks!!) {
                        if (existingTask.serverID == task.serverID) {
                            pos = i;
                            break;
                        }
                        i++;
                    }

                    if (pos != null) {
                        photoWallData!!.tasks!!.set(pos, task);
                    }

                    // Every outcome refreshes the row, so the holder is handed whatever the stored
                    // task at that position now holds.
                    loadMoreTaskData(true, position, holder);

                } else {
                    loadMoreTaskData(true, position, holder);
                }
            }

            override fun onFailure(call: Call<PhotoWallData.PhotoWallTask>, t: Throwable) {
                loadMoreTaskData(true, position, holder);
            }
        })
    }


    /**
     * Treats the data as empty when it is null or when both tasks and featured are null or empty.
     * When empty, a dialog is shown only if errorIfNotFound is set. Its button asks the host to
     * load the map, but only if the host is a MainMenuActivity. Otherwise both lists are rebuilt
     * from scratch.
     */
    fun reload(errorIfNotFound: Boolean) {
        if (_binding == null) return;

        if (photoWallData == null || ((photoWallData!!.tasks == null || photoWallData!!.tasks!!.isEmpty()) && (photoWallData!!.featured == null || photoWallData!!.featured!!.isEmpty()))) {
            if (errorIfNotFound) {
                val builder = AlertDialog.Builder(requireActivity() as Context);
                builder.setTitle(
                    StringTranslator.getInstance(activity)
                        .localizedStringForKey(R.string.photo_wall_no_data_title, "photo_wall_no_data_title", *arrayOfNulls(1))
                );
                builder.setMessage(
                    StringTranslator.getInstance(activity)
                        .localizedStringForKey(R.string.photo_wall_no_data_message, "photo_wall_no_data_message", *arrayOfNulls(1))
                );
                builder.setPositiveButton(
                    StringTranslator.getInstance(activity)
                        .localizedStringForKey(R.string.photo_wall_no_data_cta, "photo_wall_no_data_cta", *arrayOfNulls(1))
                ) { dialog, which ->
                    if (activity is MainMenuActivity) (activity as MainMenuActivity).loadMap();
                };
                builder.show();
            }
        } else {
            // An empty featured section is hidden, yet its adapter is still built below with an
            // empty list.
            if (photoWallData!!.featured == null || photoWallData!!.featured!!.isEmpty()) {
                binding.featuredLl.visibility = View.GONE
            } else {
                binding.featuredLl.visibility = View.VISIBLE
            }
            // A new adapter is created on every reload, and a null featured list becomes an empty
            // one.
            featuredAdapter = PhotoWallFeaturedAdapter(photoWallData!!.featured ?: ArrayList(), requireActivity() as Context)
            featuredAdapter.addItemClickListener(this);
            binding.featuredRv.layoutManager =
                LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false)
            binding.featuredRv.setHasFixedSize(true)
            binding.featuredRv.adapter = featuredAdapter
            featuredAdapter.notifyDataSetChanged();

            // The task adapter is rebuilt on every reload that has data, so it holds the
            // current list.
            taskAdapter = PhotoWallTaskAdapter(
                photoWallData!!.tasks ?: ArrayList(),
                requireActivity() as Context, this
            );
            taskAdapter!!.addItemClickListener(this)
            binding.tasksRv.layoutManager = LinearLayoutManager(activity);
            binding.tasksRv.adapter = taskAdapter;
            taskAdapter!!.notifyDataSetChanged();
        }
    }

    /**
     * Applies the same emptiness test and dialog as reload. Otherwise it indexes the stored tasks
     * by position, so position must match the task's index in photoWallData.tasks, and it passes
     * that task's responses to the adapter for the holder.
     */
    fun loadMoreTaskData(
        errorIfNotFound: Boolean,
        position: Int,
        holder: PhotoWallTaskAdapter.ViewHolder
    ) {
        if (photoWallData == null || (photoWallData!!.tasks == null || photoWallData!!.tasks!!.isEmpty()) && (photoWallData!!.featured == null || photoWallData!!.featured!!.isEmpty())) {
            if (errorIfNotFound) {
                val builder = AlertDialog.Builder(requireActivity() as Context);
                builder.setTitle(
                    StringTranslator.getInstance(activity)
                        .localizedStringForKey(R.string.photo_wall_no_data_title, "photo_wall_no_data_title", *arrayOfNulls(1))
                );
                builder.setMessage(
                    StringTranslator.getInstance(activity)
                        .localizedStringForKey(R.string.photo_wall_no_data_message, "photo_wall_no_data_message", *arrayOfNulls(1))
                );
                builder.setPositiveButton(
                    StringTranslator.getInstance(activity)
                        .localizedStringForKey(R.string.photo_wall_no_data_cta, "photo_wall_no_data_cta", *arrayOfNulls(1))
                ) { dialog, which ->
                    if (activity is MainMenuActivity) (activity as MainMenuActivity).loadMap();
                };
                builder.show();
            }
        } else {
            taskAdapter!!.loadMoreData(
                photoWallData!!.tasks!![position].responses!!,
                holder
            )
        }
    }

    /**
     * This overload adds the task string to the arguments; the two-argument overload below does
     * not.
     */
    override fun onItemClick(username: String?, task: String?, imagePath: String) {
        val fragment = PhotoWallSelectionFragment();
        fragment.addDismissListener(this);

        val bundle = Bundle();
        bundle.putString("username", username);
        bundle.putString("task", task);
        bundle.putString("imagePath", imagePath);
        fragment.setArguments(bundle);
        // Replacing whatever is in modal_container keeps only one selection shown. The tag is what
        // dismissSelection looks up, and nothing happens when no fragment manager is available.
        fragmentManager?.beginTransaction()
            ?.replace(R.id.modal_container, fragment, "TAG_RESPONSE_SELECTION")
            ?.commit()
    }

    /**
     * No "task" key is put, so the selection fragment finds none for it.
     */
    override fun onItemClick(username: String?, imagePath: String) {
        val fragment = PhotoWallSelectionFragment();
        fragment.addDismissListener(this);
        val bundle = Bundle();
        bundle.putString("username", username);
        bundle.putString("imagePath", imagePath);
        fragment.setArguments(bundle);
        fragmentManager?.beginTransaction()
            ?.replace(R.id.modal_container, fragment, "TAG_RESPONSE_SELECTION")
            ?.commit()
    }

    /**
     * Removes the selection fragment found by tag; when none is shown, nothing is committed.
     */
    override fun dismissSelection() {
        val mPhoto = fragmentManager?.findFragmentByTag("TAG_RESPONSE_SELECTION")

        if (mPhoto != null)
            fragmentManager?.beginTransaction()?.remove(mPhoto)?.commit()
    }


}
