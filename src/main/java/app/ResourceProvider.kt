package app

import common.UserProfileChecker

/**
 * What IconManager hands to each IconLoader it creates: tells whether a user handle is a managed
 * (work) profile, so icons of that profile can be badged.
 */
interface ResourceProvider : UserProfileChecker
