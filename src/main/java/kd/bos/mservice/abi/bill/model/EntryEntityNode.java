/*
 * Tree node wrapping one entry entity, with a link to its parent, a list of child nodes and the
 * fields that belong to it.
 */
package kd.bos.mservice.abi.bill.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.qing.EntryEntity;
import kd.bos.entity.qing.Field;

/**
 * 
 * 使用树结构来结构化单据体及其字段。
 */
public class EntryEntityNode {
	private EntryEntity entryEntity;
	private EntryEntityNode parent;
	private List<EntryEntityNode> children = new ArrayList<EntryEntityNode>();
	private List<Field> fields = new ArrayList<Field>();

	public EntryEntityNode(EntryEntity entryEntity) {
		this.entryEntity = entryEntity;
	}

	public EntryEntityNode getParent() {
		return parent;
	}

	public void setParent(EntryEntityNode parent) {
		this.parent = parent;
	}

	/**
	 * Adding a child does not set that child's parent, so both links must be set to keep the tree
	 * consistent.
	 */
	public void addEntryChild(EntryEntityNode child) {
		this.children.add(child);
	}

	public void addField(Field field) {
		this.fields.add(field);
	}

	public EntryEntity getEntryEntity() {
		return entryEntity;
	}

	public List<EntryEntityNode> getChildren() {
		return children;
	}

	public List<Field> getFields() {
		return fields;
	}

}
