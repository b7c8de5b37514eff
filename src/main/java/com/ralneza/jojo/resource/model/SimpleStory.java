package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Short story entry inside a Course (key storySimples). It has Story's JSON shape, reduced to id,
 * title and audioFile.
 */
public class SimpleStory implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	private long id;
	@Expose
	private String title;
	/**
	 * Audio entries with url and duration (seconds), as in Story.
	 */
	@Expose
	private List<Story.AudioFile> audioFile;

	/**
	 * Builds a playable Story with the same id, title and audio files. The list is copied, so
	 * later changes to the Story's list do not touch this entry; the single audio file is left for
	 * Story.getAudioFileSingle to pick from the list.
	 */
	public Story toStory() {
		Story story = new Story();
		story.setId(id);
		story.setTitle(title);
		List<Story.AudioFile> audioFileList = new ArrayList<Story.AudioFile>();
		if (audioFile != null) {
			audioFileList.addAll(audioFile);
		}
		story.setAudioFile(audioFileList);
		return story;
	}

}
