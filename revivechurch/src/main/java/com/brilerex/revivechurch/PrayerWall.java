/*
 * Holds one prayer-wall entry as a DynamoDB item through the AWS mobile DynamoDBMapper annotations
 * on its getters. PrayerDate is the hash key and PrayerDateMilli the range key, so together they
 * identify an item. Beyond plain fields, the item carries lists of device ids that are praying or
 * warning, plus reply lists. The static save method adds optimistic locking by hand: it bumps the
 * Version and writes only if the stored Version is still the one that was read.
 */
package com.brilerex.revivechurch;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBSaveExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ConditionalCheckFailedException;
import com.amazonaws.services.dynamodbv2.model.ExpectedAttributeValue;

import java.util.List;

@DynamoDBTable(tableName = "PrayerWallReviveChurch")

public class PrayerWall {

	private String PrayerDate;
	private String PrayerDateActual;
	private String PrayerDay;
	private String Name;
	private String Details;
	/**
	 * This is stored separately from PrayingIDArray. The adapter displays that list's size, not
	 * this field.
	 */
	private int PrayingCount;
	private int WarningCount;
	private String PrayerType;
	
	private long PrayerDateMilli;
	private String CreatorID;
	private List<String> PrayingIDArray;
	private List<String> WarningIDArray;
	
	private List<String> ReplyIDArray;
	private List<String> RepliesName;
	private List<String> RepliesDate;
	private List<String> RepliesCreatorID;
	private List<String> RepliesDetails;
	private List<String> RepliesWarningID;
	private Long Version;
	
	
	
    /**
     * The mapper builds the item key from the hash key together with the range key.
     */
    @DynamoDBHashKey(attributeName = "PrayerDate")
    public String getPrayerDate() {
    	return PrayerDate;
    }
    
    public void setPrayerDate(String prayerDate) {
    	this.PrayerDate = prayerDate;
    }
    
    
    @DynamoDBAttribute(attributeName = "PrayerDateActual")
    public String getPrayerDateActual() {
    	return PrayerDateActual;
    }
    
    public void setPrayerDateActual(String prayerDateActual) {
    	this.PrayerDateActual = prayerDateActual;
    }

    @DynamoDBAttribute(attributeName = "PrayerDay")
    public String getPrayerDay() {
    	return PrayerDay;
    }
    
    public void setPrayerDay(String prayerDay) {
    	this.PrayerDay = prayerDay;
    }
    
    @DynamoDBAttribute(attributeName = "Name")
    public String getName() {
    	return Name;
    }
    
    public void setName(String name) {
    	this.Name = name;
    }

    @DynamoDBAttribute(attributeName = "Details")
    public String getDetails() {
    	return Details;
    }
    
    public void setDetails(String details) {
    	this.Details = details;
    }

    
    @DynamoDBAttribute(attributeName = "PrayingCount")
    public int getPrayingCount() {
    	return PrayingCount;
    }
    
    public void setPrayingCount(int prayingCount) {
    	this.PrayingCount = prayingCount;
    }
    
    @DynamoDBAttribute(attributeName = "WarningCount")
    public int getWarningCount() {
    	return WarningCount;
    }
    
    public void setWarningCount(int warningCount) {
    	this.WarningCount = warningCount;
    }

    @DynamoDBAttribute(attributeName = "PrayerType")
    public String getPrayerType() {
    	return PrayerType;
    }
    
    public void setPrayerType(String prayerType) {
    	this.PrayerType = prayerType;
    }
    

    /**
     * Because the type is a primitive long, a value that was never set reads as 0, not null.
     */
    @DynamoDBRangeKey (attributeName = "PrayerDateMilli")
    public long getPrayerDateMilli() {
		return PrayerDateMilli;
	}
	public void setPrayerDateMilli(long prayerDateMilli) {
		this.PrayerDateMilli = prayerDateMilli;
	}

    @DynamoDBAttribute(attributeName = "CreatorID")
    public String getCreatorID() {
		return CreatorID;
	}
	public void setCreatorID(String creatorID) {
		this.CreatorID = creatorID;
	}

    /**
     * Callers treat a null list and an empty list alike, as "no one".
     */
    @DynamoDBAttribute(attributeName = "PrayingIDArray")
	public List<String> getPrayingIDArray() {
		return PrayingIDArray;
	}
	public void setPrayingIDArray(List<String> prayingIDArray) {
		this.PrayingIDArray = prayingIDArray;
	}
    @DynamoDBAttribute(attributeName = "WarningIDArray")
	public List<String> getWarningIDArray() {
		return WarningIDArray;
	}
	public void setWarningIDArray(List<String> warningIDArray) {
		this.WarningIDArray = warningIDArray;
	}

	// Replies Stuff
    @DynamoDBAttribute(attributeName = "ReplyIDArray")
	public List<String> getReplyIDArray() {
		return ReplyIDArray;
	}
	public void setReplyIDArray(List<String> rIDA) {
		this.ReplyIDArray = rIDA;
	}
    @DynamoDBAttribute(attributeName = "RepliesName")
	public List<String> getRepliesName() {
		return RepliesName;
	}
	public void setRepliesName(List<String> rN) {
		this.RepliesName = rN;
	}
    @DynamoDBAttribute(attributeName = "RepliesDate")
	public List<String> getRepliesDate() {
		return RepliesDate;
	}
	public void setRepliesDate(List<String> rD) {
		this.RepliesDate = rD;
	}
    @DynamoDBAttribute(attributeName = "RepliesCreatorID")
	public List<String> getRepliesCreatorID() {
		return RepliesCreatorID;
	}
	public void setRepliesCreatorID(List<String> rCID) {
		this.RepliesCreatorID = rCID;
	}
    @DynamoDBAttribute(attributeName = "RepliesDetails")
	public List<String> getRepliesDetails() {
		return RepliesDetails;
	}
	public void setRepliesDetails(List<String> rDD) {
		this.RepliesDetails = rDD;
	}
    @DynamoDBAttribute(attributeName = "RepliesWarningID")
	public List<String> getRepliesWarningID() {
		return RepliesWarningID;
	}
	public void setRepliesWarningID(List<String> rWID) {
		this.RepliesWarningID = rWID;
	}

    /** Counts the saves made through save(PrayerWall, Runnable); null until the first. */
    @DynamoDBAttribute(attributeName = "Version")
	public Long getVersion() {
		return Version;
	}
	public void setVersion(Long version) {
		this.Version = version;
	}

	/**
	 * Saves an item read a moment ago only if no other save came in between (its Version is still the one read);
	 * otherwise runs again, on a new thread, the read and change that gave it, so neither change is lost.
	 */
	public static void save(PrayerWall item, Runnable again) {
		// Version is a boxed Long, so null means the item was never saved through this method.
		Long read = item.getVersion();
		// For example, if 4 was read, the item is written with Version 5 on the condition that the
		// stored Version still equals 4. If null was read, the item is written with 1 on the
		// condition that no Version attribute exists yet.
		item.setVersion(read == null ? 1 : read + 1);
		ExpectedAttributeValue expected = read == null ? new ExpectedAttributeValue(false)
				: new ExpectedAttributeValue(new AttributeValue().withN(String.valueOf(read)));
		try {
			// Only a failed condition is caught; any other exception from the mapper propagates to
			// the caller. The item keeps its bumped Version even when the write is refused, so the
			// retry has to load a fresh item rather than reuse this one.
			MainActivity.mapper.save(item, new DynamoDBSaveExpression().withExpectedEntry("Version", expected));
		} catch (ConditionalCheckFailedException e) {
			// There is no limit on retries, and each conflict starts another thread.
			new Thread(again).start();
		}
	}
}
