/*
 * Stores campaign time windows in memory keyed by schedule id and answers whether a campaign's
 * window covers a given time.
 */
package com.mivetix.core.advertising;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SchedulingService {

    private final Map<String, CampaignSchedule> schedules = new ConcurrentHashMap<>();

    public CampaignSchedule scheduleCampaign(String campaignId, long startTime, long endTime) {
        String id = UUID.randomUUID().toString();
        CampaignSchedule schedule = new CampaignSchedule(id, campaignId, startTime, endTime, true);
        schedules.put(id, schedule);
        return schedule;
    }

    /**
     * Soft delete: the schedule stays stored with active false, so getSchedule still finds it.
     */
    public boolean unscheduleCampaign(String scheduleId) {
        CampaignSchedule s = schedules.get(scheduleId);
        if (s == null) return false;
        schedules.put(scheduleId, new CampaignSchedule(s.id(), s.campaignId(), s.startTime(), s.endTime(), false));
        return true;
    }

    /**
     * Linear scan by campaign id; ConcurrentHashMap iteration order is unspecified, so when a
     * campaign has several schedules the one returned is not tied to creation order.
     */
    public CampaignSchedule getSchedule(String campaignId) {
        return schedules.values().stream()
            .filter(s -> s.campaignId().equals(campaignId))
            .findFirst().orElse(null);
    }

    /**
     * Both bounds are inclusive: with start 1000 and end 2000, timestamps 1000 and 2000 give true
     * and 2001 gives false.
     */
    public boolean getActiveAt(String campaignId, long timestamp) {
        CampaignSchedule s = getSchedule(campaignId);
        if (s == null || !s.active()) return false;
        return timestamp >= s.startTime() && timestamp <= s.endTime();
    }

    public boolean isActive(String campaignId) {
        CampaignSchedule s = getSchedule(campaignId);
        if (s == null) return false;
        long now = System.currentTimeMillis();
        return s.active() && now >= s.startTime() && now <= s.endTime();
    }
}
