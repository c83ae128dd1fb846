// Stand-in for the engine's subjects of one collaboration space.
package com.kingdee.abi.subject.model;

import java.util.ArrayList;
import java.util.List;

public class SpaceSubjectVO {
	private final List<SubjectVO> subjects = new ArrayList<>();

	public List<SubjectVO> getSubjects() {
		return subjects;
	}
}
