/*
 * Shows the still image of one YouTube video and, when tapped, opens the app's video player with
 * the video's URL. newInstance packs the YouTube id, the playback URL and the title into the
 * fragment arguments. onCreateView reads the id to load the image with Glide and uses the title as
 * its content description, and onClick reads the URL. Create the fragment through newInstance,
 * because both methods call requireArguments, which throws when no arguments were set.
 */
package com.vallenor.library.media

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.vallenor.library.VideoPlayerActivity
import com.vallenor.library.databinding.MediaplayerYoutubePreviewImageBinding

/** The still image of a YouTube video; a tap plays the video in the video player. */
class YoutubePreviewFragment : Fragment(), View.OnClickListener {

    companion object {
        const val YOUTUBE_ID = "YoutubePreviewFragment.YOUTUBE_ID"
        const val VIDEO_URL = "YoutubePreviewFragment.VIDEO_URL"
        const val TITLE = "YoutubePreviewFragment.TITLE"

        @JvmStatic
        fun newInstance(youtubeId: String, url: String?, title: String?): YoutubePreviewFragment {
            val fragment = YoutubePreviewFragment()
            val args = Bundle()
            args.putString(YOUTUBE_ID, youtubeId)
            args.putString(VIDEO_URL, url)
            args.putString(TITLE, title)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = MediaplayerYoutubePreviewImageBinding.inflate(inflater, container, false)
        val args = requireArguments()
        binding.photo.contentDescription = args.getString(TITLE)
        Glide.with(this).load(Media.getYoutubePreviewImage(args.getString(YOUTUBE_ID) ?: "")).into(binding.photo)
        binding.root.setOnClickListener(this)
        return binding.root
    }

    override fun onClick(view: View) {
        val intent = Intent(activity, VideoPlayerActivity::class.java)
        // The URL, which may be null, travels under a literal key string, so it has to match the
        // key the player activity reads.
        intent.putExtra("com.vallenor.library.VideoPlayerActivity.XTRA_VIDEO_URL", requireArguments().getString(VIDEO_URL))
        requireActivity().startActivity(intent)
    }
}
