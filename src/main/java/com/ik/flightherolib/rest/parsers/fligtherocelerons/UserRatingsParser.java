/*
 * Produces a SparseArray that always holds both a TRAVEL and a SOCIAL entry. Each entry is filled
 * from rating_travel or rating_social, or is a default UserRatingItem built from the type and
 * ratingType when that section is absent. The ratingType given to the constructor is stamped on
 * every item.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import android.util.SparseArray;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.UserRatingItem;

public class UserRatingsParser extends JsonParser<SparseArray<UserRatingItem>> {

    /**
     * A single UserItemParser is shared by both rating sections.
     */
    public UserItemParser userItemParser = new UserItemParser();

    public int ratingType;

    public UserRatingsParser(int ratingType) {
        this.ratingType = ratingType;
    }

    @Override
    public SparseArray<UserRatingItem> parse(JsonNode jsonNode) {
        SparseArray<UserRatingItem> sparseArray = new SparseArray<>();
        if (jsonNode.has("rating_travel")) {
            JsonNode node = jsonNode.path("rating_travel");
            UserRatingItem item = new UserRatingItem();
            item.type = UserRatingItem.TRAVEL;
            item.position = node.path("position").asInt();
            item.experience = node.path("experience").asInt();
            item.experienceNextLvl = node.path("experience_next_lvl").asInt();
            item.level = node.path("lvl").asInt();
            item.ratingType = ratingType;
            if (node.has("user")) {
                // The whole rating node is passed, not node.user, because UserItemParser.parse
                // unwraps the "user" field itself.
                item.user = userItemParser.parse(node);
            }
            sparseArray.append(UserRatingItem.TRAVEL, item);
        } else {
            // Without a rating_travel section, the entry is still present as a default item rather
            // than missing.
            sparseArray.append(UserRatingItem.TRAVEL, new UserRatingItem(UserRatingItem.TRAVEL, ratingType));
        }
        if (jsonNode.has("rating_social")) {
            JsonNode node = jsonNode.path("rating_social");
            UserRatingItem item = new UserRatingItem();
            item.type = UserRatingItem.SOCIAL;
            item.position = node.path("position").asInt();
            item.experience = node.path("experience").asInt();
            item.experienceNextLvl = node.path("experience_next_lvl").asInt();
            item.level = node.path("lvl").asInt();
            item.ratingType = ratingType;
            if (node.has("user")) {
                item.user = userItemParser.parse(node);
            }
            sparseArray.append(UserRatingItem.SOCIAL, item);
        } else {
            sparseArray.append(UserRatingItem.SOCIAL, new UserRatingItem(UserRatingItem.SOCIAL, ratingType));
        }
        return sparseArray;
    }

}
