package com.renronor.model.map.view;

import java.util.List;

/**
 * The mall's display rules: floorRule for the floors, shopRule one rule per shop view level.
 */
public class ViewRule {
    private List<LovRule> floorRule;
    private List<LovRule> shopRule;

    public List<LovRule> getFloorRule() {
        return floorRule;
    }

    public List<LovRule> getShopRule() {
        return shopRule;
    }
}
